/*
 * Restates OkHttp's Call.Factory contract, turning a Request into a Call.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.Request;

public interface CallFactory extends Call.Factory {
    Call newCall(Request request);
}
