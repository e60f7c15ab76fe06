// Stand-in for Google Maps `RuntimeRemoteException` (needs Google Play services, which Robolectric lacks), under the shrunk name the app calls.
package u8

import android.os.RemoteException

class a_2(cause: RemoteException) : RuntimeException(cause)
