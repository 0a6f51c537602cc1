/*
 * Counts passed checks. appendRes adds another result's count and reset sets it back to zero.
 * isEnable is true once the sum is above zero, so 0 plus 1 enables and 0 plus 0 does not.
 */
package cn.evledex.maillauncher.webview;

/**
 * AR 资源检查的结果：通过的检查项数，汇总各项检查后有通过项时可以打开 AR
 */
public class CheckData {
    private int res;

    public CheckData(int res) {
        this.res = res;
    }

    public void reset() {
        res = 0;
    }

    public void appendRes(CheckData data) {
        res += data.res;
    }

    public boolean isEnable() {
        return res > 0;
    }

    @Override
    public String toString() {
        return "CheckData{res=" + res + "}";
    }
}
