package unnamed;

public interface CallFactory {
    HttpResponse newCall(HttpRequest request);
}
