/*
 * Subclass of BaseException whose only constructor passes a message to the parent.
 */
package app.error;

import core.BaseException;

public class ClientException extends BaseException {
  public ClientException(final String message) {
    super(message);
  }
}
