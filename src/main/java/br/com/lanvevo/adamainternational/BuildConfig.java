package br.com.lanvevo.adamainternational;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.adama.fieldsolve";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bra";
  public static final int VERSION_CODE = 50;
  public static final String VERSION_NAME = "2.1.10";
  public static final String BASE_URL_DEV = "http://192.168.100.74:8080/AppServer/rest/";
  public static final String BASE_URL_HOMOL = "https://staging.app.example/rest/";
  public static final String BASE_URL_PROD = "https://api.app.example/rest/";
}
