package unnamed;

import java.io.IOException;

public interface ResponseCallback {
    void onFailure(HttpCall call, IOException iOException);

    void onResponse(HttpCall call, HttpResponse response);
}
