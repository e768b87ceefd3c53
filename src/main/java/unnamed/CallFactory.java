package unnamed;

import okhttp3.Call;
import okhttp3.Request;

public interface CallFactory {
    Call newCall(Request request);
}
