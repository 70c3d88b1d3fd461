package pl.droidsonroids.gif;

public final class R {
  private R() {}

  public static final class attr {
    public static final int freezesAnimation = 2130772361;
    public static final int gifSource = 2130772359;
    public static final int isOpaque = 2130772360;

    private attr() {}
  }

  public static final class styleable {
    public static final int[] GifTextureView;
    public static final int[] GifView;
    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;
    public static final int GifView_freezesAnimation = 0;

    static {
      GifTextureView = new int[] {R.attr.gifSource, R.attr.isOpaque};
      GifView = new int[] {R.attr.freezesAnimation};
    }

    private styleable() {}
  }
}
