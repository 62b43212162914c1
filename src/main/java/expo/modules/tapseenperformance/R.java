package expo.modules.tapseenperformance;

public final class R {
  private R() {}
}
