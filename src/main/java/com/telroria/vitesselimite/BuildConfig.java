package com.telroria.vitesselimite;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
