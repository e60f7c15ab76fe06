/*
 * Sorts product details into the order their ids appear in the request's products list; an id
 * missing from that list gets index -1 and sorts first.
 */
package billing

import billing.BillingService.ProductDetails

internal class ProductOrderComparator<T>(private val request: ProductDetailsRequest) : Comparator<ProductDetails> {

  override fun compare(a: ProductDetails, b: ProductDetails): Int {
    val aIndex = request.products.indexOf(a.productId)
    val bIndex = request.products.indexOf(b.productId)
    return compareValues(aIndex, bIndex)
  }
}
