/*
 * Runnable that delivers one of two billing outcomes to callbacks. kind, fixed by the constructor
 * used, picks the branch in run: 0 handles a connection result, 1 turns returned SkuDetails into
 * Products.ProductDetails. The payload and source fields are shared by both cases but hold
 * different types, a connector and client for kind 0, a product list and request for kind 1, so
 * run casts them according to kind. In both cases responseCode 0 goes to onSuccess and any other
 * code goes to onError with the value from BillingUtils.toBillingError.
 */
package billing;

import checks.Preconditions;
import collections.CollectionHelper;
import app.collections.CollectionUtils;
import kotlin.collections.EmptyList;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import kotlin.jvm.functions.Function1;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import results.BillingResult;

public final class BillingCallback implements Runnable {
  // 0 reports a connection result, any other value delivers product details
  public final int kind;
  public final BillingResult result;
  public final Function1 onSuccess;
  public final Object payload;
  public final Object source;
  public final Function1 onError;

  /**
   * Connection case: payload keeps the connector and source the client, matching the casts run
   * makes for kind 0.
   */
  public BillingCallback(final BillingResult result,
      final BillingConnector connector,
      final Function1 onSuccess,
      final BillingClient client,
      final Function1 onError) {
    this.kind = 0;
    this.result = result;
    this.payload = connector;
    this.onSuccess = onSuccess;
    this.source = client;
    this.onError = onError;
  }

  /**
   * Product-details case: payload holds the SkuDetails list and source the request that supplies
   * product type and ordering.
   */
  public BillingCallback(final BillingResult result,
      final Function1 onSuccess,
      final List products,
      final ProductDetailsRequest productDetailsRequest,
      final Function1 onError) {
    this.kind = 1;
    this.result = result;
    this.onSuccess = onSuccess;
    this.payload = products;
    this.source = productDetailsRequest;
    this.onError = onError;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0: {
        BillingResult result = this.result;
        BillingConnector connector = (BillingConnector) this.payload;
        Function1 success = this.onSuccess;
        BillingClient client = (BillingClient) this.source;
        Function1 error = this.onError;

        Preconditions.checkNotNull(result, "$result");
        Preconditions.checkNotNull(connector, "this$0");
        Preconditions.checkNotNull(success, "$success");
        Preconditions.checkNotNull(client, "$client");
        Preconditions.checkNotNull(error, "$error");

        // On failure the client's connection is ended before onError runs, and only the converted
        // error, not the client, is handed to onError.
        if (result.responseCode == 0) {
          connector.logger.d("Billing client connected.");
          success.invoke(client);
        } else {
          ClientError error2 = BillingUtils.toBillingError(result);
          connector.logger.d("Billing connection error: " + error2);
          client.endConnection();
          error.invoke(error2);
        }
        break;
      }
      // Reached for any kind other than 0, although the constructors only ever set 1.
      default: {

        BillingResult result = this.result;
        Function1 onSuccess = this.onSuccess;
        List products = (List) this.payload;
        ProductDetailsRequest request = (ProductDetailsRequest) this.source;
        Function1 error = this.onError;

        Preconditions.checkNotNull(result, "$result");
        Preconditions.checkNotNull(onSuccess, "$success");
        Preconditions.checkNotNull(request, "this$0");
        Preconditions.checkNotNull(error, "$error");

        if (result.responseCode == 0) {
          Iterable list;
          // A null product list on success is not treated as an error: it falls through to the
          // empty list below and onSuccess receives an empty sorted list.
          if (products == null) {
            list = null;
          } else {
            Iterable list2 = products;
            list = (Iterable) new ArrayList(
                CollectionHelper.collectionSizeOrDefault(products, 10));
            Iterator iterator = list2.iterator();
            while (iterator.hasNext()) {
              SkuDetails details = (SkuDetails) iterator.next();

              String id = details.getSku();
              Preconditions.checkNotNullExpressionValue(id, "details.sku");
              // Every product takes its type from the request, not from the SkuDetails entry.
              Products.ProductType type = request.productType;
              String title = details.b.v("title", "");
              Preconditions.checkNotNullExpressionValue(title, "details.title");
              String price = details.b.v("price", "");
              Preconditions.checkNotNullExpressionValue(price, "details.price");
              String subscriptionPeriod = details.b.v("subscriptionPeriod", "");
              Preconditions.checkNotNullExpressionValue(subscriptionPeriod,
                  "details.subscriptionPeriod");
              String originalJson = details.a;
              Preconditions.checkNotNullExpressionValue(originalJson,
                  "details.originalJson");

              Products.ProductDetails product = 
                    new Products.ProductDetails( 
                        id, 
                        type, 
                        title, 
                        price, 
                        subscriptionPeriod, 
                        originalJson 
                    ); 

              ((Collection) list).add(product);
            }
          }

          if (list == null) {
            list = EmptyList.INSTANCE;
          }

          // Ordering comes from a ProductOrderComparator built on the same request, so onSuccess
          // receives the sorted list rather than the order the products arrived in.
          List sorted = CollectionUtils.sortProducts(list,
              new ProductOrderComparator<>(request));

          onSuccess.invoke(sorted);
        } else {
          onError.invoke(BillingUtils.toBillingError(result));
        }
        break;
      }
    }
  }
}
