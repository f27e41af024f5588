/*
 * Builds one settings row for a category: a label with the category's icon on the left and a
 * switch on the right. The category id picks the label string, the icon and the switch tag.
 * Tapping the label flips the switch through setChecked, so a listener registered through
 * setOnCheckedChangeListener sees label taps and switch taps alike. The switch is created in the
 * constructor, so the accessors can be used as soon as the view exists.
 */
package com.evrelor.client.android.ui.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrelor.client.R;
import com.priretec.fwk.ui.textView.TextViewFontRobotoRegular;
import com.evrelor.client.data.category.CategoryDatastore;

public class HelperCategorySwitchView extends RelativeLayout {

	private final int mCategoryId;

	private SwitchCompat mSwitch;

	public HelperCategorySwitchView(Context context, int categoryId) {
		super(context);
		mCategoryId = categoryId;
		build();
	}

	public int getCategoryId() {
		return mCategoryId;
	}

	public void setChecked(boolean checked) {
		mSwitch.setChecked(checked);
	}

	public boolean isChecked() {
		return mSwitch.isChecked();
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mSwitch.setOnCheckedChangeListener(listener);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * build() attaches it to the label.
	 */
	private final View.OnClickListener mTextVoewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			setChecked(!isChecked());
		}
	};

	private void build() {
		setPadding(0, getResources().getDimensionPixelSize(R.dimen.half_padding), 0, getResources().getDimensionPixelSize(R.dimen.half_padding));

		mSwitch = new SwitchCompat(new ContextThemeWrapper(getContext(), R.style.EvrelorSwitchCompat));
		// The switch needs an id so the label can be laid out to its left below.
		mSwitch.setId(generateSwitchId(mCategoryId));
		// The tag holds the category id as a boxed Integer.
		mSwitch.setTag(mCategoryId);
		RelativeLayout.LayoutParams swParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		swParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		swParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mSwitch, swParams);

		Drawable icon = CategoryDatastore.with(getContext()).getSmallIcon(mCategoryId);
		TextView tv = new TextViewFontRobotoRegular(getContext());
		// The category id indexes the label array directly, so it must lie between 0 and the array
		// length minus 1, or an ArrayIndexOutOfBoundsException is thrown.
		tv.setText(getResources().getStringArray(R.array.category_labels)[mCategoryId]);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(getContext().getResources().getColor(R.color.swag_text_black));
		tv.setLines(1);
		// A long label is cut to one line with an ellipsis, so it never runs under the switch.
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		tv.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.half_padding));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setOnClickListener(mTextVoewOnClickListener);
		// MATCH_PARENT together with LEFT_OF lets the label fill the width up to the switch.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.LEFT_OF, mSwitch.getId());
		addView(tv, params);
	}

	private static int generateSwitchId(int categoryId) {
		// View.generateViewId exists only from API 17. Older devices get a fixed base plus the
		// category id, so each category still gets its own id.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? 1878234 + categoryId : View.generateViewId();
	}
}
