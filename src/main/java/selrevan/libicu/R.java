package selrevan.libicu;

// auto generated
public final class R {
    private R() {
    }
}
