/*
 * Restates OkHttp's Callback: one method for failed calls with their IOException, one for
 * responses.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface ResponseCallback extends okhttp3.Callback {
    void onFailure(Call call, IOException iOException);

    void onResponse(Call call, Response response);
}
