package selrevan.firebase;

public final class R {
  private R() {}
}
