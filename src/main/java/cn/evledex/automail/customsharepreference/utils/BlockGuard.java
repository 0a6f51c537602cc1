package cn.evledex.automail.customsharepreference.utils;

public final class BlockGuard
{
  public static final Policy NO_OP_POLICY = new Policy() {
    public void onWriteToDisk() {
    }

    public void onReadFromDisk() {
    }

    public void onNetwork() {
    }

    public int getPolicyMask() {
      return 0;
    }
  };

  private static ThreadLocal<Policy> threadPolicy = new ThreadLocal<Policy>() {
    protected BlockGuard.Policy initialValue() {
      return getDefaultPolicy();
    }

    protected BlockGuard.Policy getDefaultPolicy() {
      return BlockGuard.NO_OP_POLICY;
    }
  };

  public static Policy getThreadPolicy()
  {
    return threadPolicy.get();
  }

  public static  interface Policy
  {
    public abstract int getPolicyMask();

    public abstract void onWriteToDisk();

    public abstract void onReadFromDisk();

    public abstract void onNetwork();
  }
}
