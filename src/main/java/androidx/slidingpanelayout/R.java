package androidx.slidingpanelayout;

public final class R {
  private R() {}

  public static final class layout {
    public static final int notification_action = 2131558515;

    public static final int notification_action_tombstone = 2131558516;

    public static final int notification_template_custom_big = 2131558523;

    public static final int notification_template_icon_group = 2131558524;

    public static final int notification_template_part_chronometer = 2131558528;

    public static final int notification_template_part_time = 2131558529;

    private layout() {}
  }
}
