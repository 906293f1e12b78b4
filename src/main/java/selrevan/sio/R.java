package selrevan.sio;

// auto generated
public final class R {
    private R() {
    }
}
