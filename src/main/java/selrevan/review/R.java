package selrevan.review;

// auto generated
public final class R {
    private R() {
    }
}
