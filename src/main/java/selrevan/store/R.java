package selrevan.store;

// auto generated
public final class R {
    private R() {
    }
}
