/*
 * Abstract base adding no members of its own to Service.
 */
package app.base

import service.Service

abstract class BaseService : Service
