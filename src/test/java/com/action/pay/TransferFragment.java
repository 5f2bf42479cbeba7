package com.action.pay;

import com.peldavan.client.sdk.core.base.BaseActivity;
import com.peldavan.client.sdk.core.base.BaseFragment;
import com.peldavan.client.sdk.core.callback.ObserverCallback;

import java.util.ArrayList;
import java.util.List;

/** The page Controller opens for "Pay_Transfer". */
public class TransferFragment extends BaseFragment {

	public static final List<String> notices = new ArrayList<String>();

	@Override
	public void noticeReceiver(BaseActivity ctx, String cmd, String param, ObserverCallback callback) {
		notices.add(cmd + ":" + param);
	}
}
