package selrevan.fb;

/**
 * Class containing all the Java resources.
 * Each resource is a static constant field of a static class named after the R.java resource type.
 */
public final class R {
    private R() {}
}
