/*
 * Bottom-sheet dialog that shows one contact's label and phone number. A caller fills mName and
 * mPhone through setUserObj or setRiderObj, and onCreateView writes them into the layout. onClick
 * then either opens the dialer with that number or closes the dialog. The setter must run before
 * the view is created, because the texts are read only once in onCreateView.
 */
package com.zendatra.shop.window;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendatra.shop.R;
import com.zendatra.shop.entity.Rider;
import com.zendatra.shop.entity.User;

/**
 * 功能介绍：联系顾客或骑手。Shows the name and phone of the customer or the rider; the call button
 * opens the dialer with the number.
 */
public class PhoneWindow extends DialogFragment implements View.OnClickListener {
	private String mName;
	private String mPhone;

	@Override
	public void onStart() {
		super.onStart();
		// The dialog's window exists by onStart, so this is where it is pinned to the bottom at
		// full width over a transparent background.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM; // 显示在底部
		params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		window.setAttributes(params);
		window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate because it must be in place before the dialog is built.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
	}

	public void setUserObj(User vUser) {
		// The name is stored with a role prefix (customer here, rider below), while the phone is
		// kept bare for the tel: address.
		mName = "顾客：" + vUser.Name;
		mPhone = vUser.Phone;
	}

	public void setRiderObj(Rider vRider) {
		mName = "骑手：" + vRider.Name;
		mPhone = vRider.Phone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A window feature must be requested before content is added, which is why this runs
		// before inflating.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(true);
		View iView = inflater.inflate(R.layout.window_phone, container, false);
		((TextView) iView.findViewById(R.id.phone_name_text)).setText(mName);
		((TextView) iView.findViewById(R.id.phone_number_text)).setText(mPhone);
		iView.findViewById(R.id.phone_call_btn).setOnClickListener(this);
		iView.findViewById(R.id.oncebuy_close_btn).setOnClickListener(this);
		return iView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_call_btn:
			// ACTION_DIAL only fills the number into the dialer, and the user still places the
			// call; the dialog closes right after.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone)));
			dismiss();
			break;
		case R.id.oncebuy_close_btn:
			dismiss();
			break;
		}
	}
}
