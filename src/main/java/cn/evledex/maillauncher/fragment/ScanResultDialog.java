package cn.evledex.maillauncher.fragment;

/**
 * 显示扫描结果的提示框
 */
public class ScanResultDialog extends ConfirmDialogFragment {
}
