/*
 * Builds one settings dialog from the pick_dialog layout and sets it up as an eraser, pen or text
 * panel by showing the matching section and wiring its seek bar and color list. Each create method
 * sets the titles, reads the last saved width or color for the current tool from preferences, and
 * binds listeners that apply changes either to the shared ToolBox or to a CombineListener for
 * text. Pen and eraser changes are written back to preferences. Each create method also adds an OK
 * button. Every setter returns the builder for chaining, and create() returns the same dialog the
 * constructor made.
 */
package cn.com.quarelor.word.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.ColorAdapter;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.model.ColorModel;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.view.PreView;

import java.text.DecimalFormat;

public class TwPickDialogBuilder {
	public static DecimalFormat decimalFormat = new DecimalFormat("#.0");
	private Context mContext;
	private final Dialog mDialog;
	private static final int SCALE = 10;

	public TwPickDialogBuilder(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.IgDialog);
		mDialog.setContentView(R.layout.pick_dialog);
	}

	/**
	 * Sets the label of one of the dialog's buttons and makes it visible. It also gives the button
	 * a click handler that first calls the caller's listener with the dialog and the
	 * DialogInterface button constant, then dismisses the dialog. With a null listener, a click
	 * just dismisses.
	 */
	private void bindButton(int resId, final DialogInterface.OnClickListener l,
			int btnId, final int btnFlag) {
		View btn = mDialog.findViewById(btnId);
		((Button) btn).setText(resId);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (l != null) {
					l.onClick(mDialog, btnFlag);
				}
				mDialog.dismiss();
			}
		});
		btn.setVisibility(View.VISIBLE);
	}

	public Dialog create() {
		return mDialog;
	}

	public TwPickDialogBuilder setCancelable(boolean flag) {
		mDialog.setCancelable(flag);
		return this;
	}

	public TwPickDialogBuilder setSeekTitle(int resId) {
		View view = mDialog.findViewById(R.id.seek_title);
		((TextView) view).setText(resId);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setSeekTitle(String message) {
		View view = mDialog.findViewById(R.id.seek_title);
		((TextView) view).setText(message);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setNegativeButton(int resId,
			DialogInterface.OnClickListener l) {
		bindButton(resId, l, R.id.button2, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}

	public TwPickDialogBuilder setNeutralButton(int resId,
			DialogInterface.OnClickListener l) {
		bindButton(resId, l, R.id.button3, DialogInterface.BUTTON_NEUTRAL);
		return this;
	}

	public TwPickDialogBuilder setPositiveButton(int resId,
			DialogInterface.OnClickListener l) {
		bindButton(resId, l, R.id.button1, DialogInterface.BUTTON_POSITIVE);
		return this;
	}

	public TwPickDialogBuilder setTitle(int resId) {
		View view = mDialog.findViewById(R.id.alertTitle);
		((TextView) view).setText(resId);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public TwPickDialogBuilder setTitle(String message) {
		View view = mDialog.findViewById(R.id.alertTitle);
		((TextView) view).setText(message);
		view.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Hides the color and pen sections and shows the eraser slider. The eraser width is saved per
	 * tool name under the "_width" key as 3.5 times the slider value, so slider 10 saves width
	 * 35.0. With nothing saved, the width defaults to 35 and the slider starts at 10; a saved
	 * "52.5" starts it at 15.
	 */
	public Dialog createEarseDialog() {
		setTitle(R.string.eraser_setting);
		mDialog.findViewById(R.id.color_pick).setVisibility(View.GONE);
		mDialog.findViewById(R.id.paint).setVisibility(View.GONE);
		mDialog.findViewById(R.id.earse).setVisibility(View.VISIBLE);
		setSeekTitle(R.string.paint_width);
		final TextView numText = (TextView) mDialog.findViewById(R.id.earse_num);
		final SeekBar seekBar = (SeekBar) mDialog.findViewById(R.id.earse_brush);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				ToolBox.getInstance().getEraserPaint()
						.setStrokeWidth(arg1 * 3.5f);
				numText.setText(String.valueOf(arg1));
				DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool()
						.getName()
						+ "_width", "" + arg1 * 3.5f);
			}
		});
		float progress = 35;
		if (!TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance()
				.getCurrentTool().getName() + "_width"))) {
			progress = Float.parseFloat(DisplayUtil.getPrefs(ToolBox
					.getInstance().getCurrentTool().getName() + "_width"));
		}
		// The stored eraser width is 3.5 times the seek bar progress
		progress = progress / 3.5f;
		// The cast drops any fraction, so a saved width that is not a multiple of 3.5 lands on the
		// slider step below it.
		seekBar.setProgress((int) progress);
		numText.setText(String.valueOf((int) progress));
		setPositiveButton(R.string.ok, null);
		return create();
	}

	/**
	 * Binds the color list and the slider without a listener, so picks go straight to ToolBox and
	 * are saved to preferences.
	 */
	public Dialog createPaintDialog() {
		setTitle(R.string.paint_setting);
		setSeekTitle(R.string.paint_width);
		mDialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		mDialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setColorList(null);
		setWidth(null);
		setPositiveButton(R.string.ok, null);
		return create();
	}

	/**
	 * Builds the same sections and bindings as createPaintDialog.
	 */
	public Dialog createBiggerPaintDialog() {
		setTitle(R.string.paint_setting);
		setSeekTitle(R.string.paint_width);
		mDialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		mDialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setColorList(null);
		setWidth(null);
		setPositiveButton(R.string.ok, null);
		return create();
	}

	/**
	 * Passes the listener to both the color list and the slider, so color and size go to the
	 * listener rather than to ToolBox. The preview is set to text mode here and again inside
	 * setWidth.
	 */
	public Dialog createTextDialog(CombineListener listener) {
		mDialog.findViewById(R.id.paint).setVisibility(View.VISIBLE);
		mDialog.findViewById(R.id.earse).setVisibility(View.GONE);
		setTitle(R.string.font_setting);
		setSeekTitle(R.string.font_size);
		setColorList(listener);
		PreView preview = (PreView) mDialog.findViewById(R.id.pre);
		preview.setType(ToolBox.ToolName.TEXT);
		setWidth(listener);
		setPositiveButton(R.string.ok, null);
		return create();
	}

	/**
	 * Fills the horizontal list with the colors from the brush_color array and checks the one
	 * matching the current tool's saved color, which defaults to black. The comparison runs over
	 * every entry, so the last match wins; if none matches, the first color stays checked.
	 */
	private void setColorList(final CombineListener listener) {
		// shown again after an eraser dialog of the same builder hid it
		mDialog.findViewById(R.id.color_pick).setVisibility(View.VISIBLE);
		HorizontalListView widgetList = (HorizontalListView) mDialog
				.findViewById(android.R.id.list);
		TypedArray typedArray = mContext.getResources().obtainTypedArray(
				R.array.brush_color);
		final PreView preView = (PreView) mDialog.findViewById(R.id.pre);
		final ColorAdapter adapter = new ColorAdapter(mContext);
		int tag = 0;
		int currentColor;
		if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance()
				.getCurrentTool().getName()
				+ "_color"))) {
			currentColor = MyApplication.getContext().getResources()
					.getColor(android.R.color.black);
		} else {
			// Colors are stored as the decimal string of the ARGB int, which is negative for
			// opaque colors, and parseInt reads that form back unchanged.
			currentColor = Integer.parseInt(DisplayUtil.getPrefs(ToolBox
					.getInstance().getCurrentTool().getName() + "_color"));
		}
		for (int i = 0; i < typedArray.length(); i++) {
			adapter.addItem(new ColorModel(typedArray.getColor(i, 0)));
			if (currentColor == typedArray.getColor(i, 0)) {
				tag = i;
			}
		}
		typedArray.recycle();
		adapter.getItem(tag).setChecked(true);
		widgetList.setAdapter(adapter);
		adapter.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the adapter's checks, then checks the model stored in the clicked view's
				// tag.
				adapter.cleanAll();
				ColorModel model = (ColorModel) v.getTag();
				model.setChecked(true);
				adapter.notifyDataSetChanged();
				// With a listener (the text dialog), the color only goes to the listener.
				// Otherwise it becomes the stroke color and is saved under the tool's "_color"
				// key, which the next dialog reads when it opens.
				if (listener != null) {
					listener.setTextColor(model.getColor());
					preView.invalidate();
				} else {
					ToolBox.getInstance().setStrokeColor(model.getColor());
					DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_color", model.getColor() + "");
					preView.invalidate();
				}
			}
		});

	}

	/**
	 * Sets up the width slider in one of two modes. For text, the saved TEXT size (default 18)
	 * maps to slider value (size - 10) / 2, so 18 gives 4, and the max of 16 limits sizes to 10
	 * through 42. For pens, the saved "_SuperPenWidth" value (default 4) is used directly as the
	 * slider value, with a max of 15.
	 */
	private void setWidth(final CombineListener listener) {
		final TextView numText = (TextView) mDialog.findViewById(R.id.num);
		final SeekBar seekBar = (SeekBar) mDialog.findViewById(R.id.brush);
		final PreView preView = (PreView) mDialog.findViewById(R.id.pre);
		int progress;
		if (listener != null) {
			float width;
            if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_width"))) {
                width = 18;
            } else {
                width = Float.parseFloat(DisplayUtil.getPrefs(ToolBox.ToolName.TEXT + "_width"));
            }
			// Text size is progress * 2 + 10
			progress = (int) ((width - 10) / 2);
			preView.setType(ToolBox.ToolName.TEXT);
			seekBar.setMax(16);
			seekBar.setProgress(progress);
			numText.setText(String.valueOf(progress * 2));
		} else {
			float width;
			if (TextUtils.isEmpty(DisplayUtil.getPrefs(ToolBox.getInstance()
					.getCurrentTool().getName()
					+ "_SuperPenWidth"))) {
				width = 4;
			} else {
				width = Float.parseFloat(DisplayUtil.getPrefs(ToolBox
						.getInstance().getCurrentTool().getName()
						+ "_SuperPenWidth"));
			}
			progress = (int) width;
			preView.setType(ToolBox.ToolName.LINE);
			seekBar.setMax(15);
			// The label shows the float form here, such as "4.0", while later slider moves write
			// the integer form.
			numText.setText(width + "");
			seekBar.setProgress(progress);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// The pen path sets both the stroke width and the super pen width and saves the
				// width where the dialog reads it. The text path passes the size to the listener,
				// which saves it.
				if (listener == null) {
					numText.setText(arg1 + "");
					ToolBox.getInstance().setStrokeWidth(arg1);
					ToolBox.getInstance().setSuperPenWidth(arg1);
					DisplayUtil.putPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_SuperPenWidth", arg1 + "");
					preView.invalidate();
				} else {
					listener.setTextSize((arg1 * 2) + 10);
					numText.setText(String.valueOf((arg1 * 2)));
					preView.invalidate();
				}
			}
		});
	}
}
