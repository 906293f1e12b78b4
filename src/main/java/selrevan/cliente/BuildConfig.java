package selrevan.cliente;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "air.selrevan.handandfoot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "handandfootGoogle";
  public static final int VERSION_CODE = 6018025;
  public static final String VERSION_NAME = "6.18.25";
  public static final String FLAVOR_game = "handandfoot";
  public static final String FLAVOR_platform = "google";
}
