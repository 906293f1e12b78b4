package selrevan.googlelogin;

// auto generated
public final class R {
    private R() {
    }
}
