/*
 * Fills the book detail header with the cover image, a corner tag, the name, author, category line
 * and score line, and reports through ColorCallback which fixed cover colour best matches the
 * loaded cover. bindHeader must run after onViewCreated has looked up the views. The cover goes
 * through Glide, then a RequestListener draws the drawable to a bitmap, runs Palette on it
 * asynchronously, takes the most common swatch and picks the nearest palette entry in an HSV cone.
 * Every failure path reports null instead.
 */
package com.evveza.adreader.frament;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evveza.adreader.util.DebugLog;
import com.evveza.adreader.view.RoundCornerCoverView;
import com.evveza.adreaderwp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookDetailHeaderFragment extends Fragment
{
	private TextView nameView;
	private TextView authorView;
	private TextView categoryView;
	private TextView readersView;
	private RoundCornerCoverView coverView;
	private ImageView tagView;

	/**
	 * Receives one of the coverColors strings exactly as listed, or null when no colour could be
	 * chosen. With a real image it is called later, after Glide and Palette finish.
	 */
	public interface ColorCallback
	{
		void onColorPicked(String colorName);
	}

	/**
	 * These are the candidates returned to ColorCallback. Each entry is parsed with
	 * Integer.decode, which reads the leading # as a hex prefix.
	 */
	private static String[] coverColors = new String[]{
			"#6C0000",
			"#B44444",
			"#620051",
			"#B44485",
			"#090062",
			"#4E44B4",
			"#001A62",
			"#4471B4",
			"#005862",
			"#44A6B4",
			"#006221",
			"#44B444",
			"#623E00",
			"#B48A44",
			"#373737",
			"#939393",
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_book_detail_header, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		coverView = view.findViewById(R.id.iv_book_pic);
		nameView = view.findViewById(R.id.tv_book_name);
		authorView = view.findViewById(R.id.tv_book_author);
		categoryView = view.findViewById(R.id.tv_book_category);
		readersView = view.findViewById(R.id.tv_book_readers);
		tagView = view.findViewById(R.id.iv_tag);
	}

	/**
	 * The Glide and tag work runs only while the fragment is attached to an activity, but the text
	 * fields below are set either way. callback must be non-null, since every image branch calls
	 * it.
	 */
	public void bindHeader(String name, String bookAuthor, String bookCategory, int bookStatus, float score, String readers, int bestChoicePrice, String imageUrl, int bestChoiceTag, int bestChoiceVipTag, final ColorCallback callback)
	{
		if (getActivity() != null) {
			if (TextUtils.isEmpty(imageUrl)) {
				Glide.with(getActivity().getApplicationContext()).load(Integer.valueOf(R.drawable.cover_default))
						.into(coverView);
				callback.onColorPicked(null);
			} else {
				RequestOptions options = new RequestOptions()
						.placeholder(R.drawable.cover_default)
						.error(R.drawable.cover_default);
				RequestBuilder<Drawable> requestBuilder = Glide.with(getActivity().getApplicationContext()).load(imageUrl)
						.apply(options);
				// Both overrides return false, so Glide still hands the drawable (or the error
				// drawable) to coverView itself.
				requestBuilder.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						callback.onColorPicked(null);
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						// A drawable without a size (a colour, say) has no pixels to pick from.
						if (resource.getIntrinsicWidth() <= 0 || resource.getIntrinsicHeight() <= 0) {
							callback.onColorPicked(null);
							return false;
						}
						// generate calls onGenerated asynchronously, so the colour arrives after
						// onResourceReady has already returned.
						Palette.from(toBitmap(resource)).generate(new Palette.PaletteAsyncListener() {
							@Override
							public void onGenerated(Palette colors) {
								if (colors != null && !colors.getSwatches().isEmpty()) {
									final List<Palette.Swatch> swatches = new ArrayList<>(colors.getSwatches());
									// Sorts by population, largest first, so index 0 is the swatch
									// that covers the most pixels.
									Collections.sort(swatches, new Comparator<Palette.Swatch>() {
										@Override
										public int compare(Palette.Swatch swatch, Palette.Swatch swatch1) {
											return swatch1.getPopulation() - swatch.getPopulation();
										}
									});
									int mainColor = swatches.get(0).getRgb();
									DebugLog.logDebugDefault(swatches.get(0).getRgb() + " -> " + swatches.get(0).getPopulation());
									int[] mainColorRGB = toRgbArray(mainColor);
									DebugLog.logDebugDefault("mainColorRGB: " + mainColorRGB[0] + "," + mainColorRGB[1] + "," + mainColorRGB[2]);
									final int colorCount = coverColors.length;
									List<ColorDistance> colorDistances = new ArrayList<>(colorCount);
									// With a 30-degree angle, valueScale is 50 and tangentScale is
									// about 86.6. Each colour maps to a point in a cone: its
									// radius grows with saturation times value, and its height
									// grows as value falls.
									final double hueAngle = Math.PI / 6;
									final double valueScale = Math.sin(hueAngle) * 100;
									final double tangentScale = Math.cos(hueAngle) * 100;
									for (String coverColor : coverColors)
									{
										int[] coverColorRGB = parseHexColor(coverColor);
										// An entry that fails to parse is left out of the ranking
										// rather than stopping the search.
										if (coverColorRGB != null) {
											double distance = 0;
											HsvColor mainHsv = new HsvColor(mainColorRGB);
											HsvColor coverHsv = new HsvColor(coverColorRGB);
											// Dividing the hue in degrees by 180 and multiplying
											// by pi gives radians. Example: pure red (h 0, s 1, v
											// 1) maps to (50, 0, 0). The entry with RGB 180,68,68
											// (s about 0.62, v about 0.71) maps near (22, 0,
											// 25.5), at a distance near 38. The entry with RGB
											// 108,0,0 maps near (21, 0, 50), at a distance near
											// 58, so the first one wins.
											double x1 = valueScale * mainHsv.value * mainHsv.saturation * Math.cos(mainHsv.hue / 180F * Math.PI);
											double y1 = valueScale * mainHsv.value * mainHsv.saturation * Math.sin(mainHsv.hue / 180F * Math.PI);
											double z1 = tangentScale * (1F - mainHsv.value);
											double x2 = valueScale * coverHsv.value * coverHsv.saturation * Math.cos(coverHsv.hue / 180F * Math.PI);
											double y2 = valueScale * coverHsv.value * coverHsv.saturation * Math.sin(coverHsv.hue / 180F * Math.PI);
											double z2 = tangentScale * (1F - coverHsv.value);
											distance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
											colorDistances.add(new ColorDistance(coverColor, distance));
										}
									}
									// Sorts by ascending distance, so index 0 is the nearest
									// candidate. Equal distances keep their list order, because
									// Collections.sort is stable.
									Collections.sort(colorDistances, new Comparator<ColorDistance>() {
										@Override
										public int compare(ColorDistance colorDistance, ColorDistance colorDistance1) {
											if (colorDistance.distance == colorDistance1.distance) {
												return 0;
											} else {
												return colorDistance.distance < colorDistance1.distance ? -1 : 1;
											}
										}
									});
									callback.onColorPicked(colorDistances.get(0).colorName);
								} else {
									callback.onColorPicked(null);
								}
							}
						});

						return false;
					}

					// Rasterizes the drawable at its intrinsic size, which the caller has checked
					// to be positive.
					private Bitmap toBitmap(Drawable drawable) {
						int w = drawable.getIntrinsicWidth();
						int h = drawable.getIntrinsicHeight();

						// Drawables that are not opaque get ARGB_8888 to keep their alpha. Opaque
						// ones use RGB_565, which needs half the memory per pixel.
						Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
						Bitmap bitmap = Bitmap.createBitmap(w, h, config);
						Canvas canvas = new Canvas(bitmap);
						drawable.setBounds(0, 0, w, h);
						drawable.draw(canvas);
						return bitmap;
					}

					// Returns null when the string cannot be decoded. The stack trace is printed
					// and the caller skips that entry.
					private int[] parseHexColor(String colorValue) {
						int[] rgb = null;
						try {
							int color = Integer.decode(colorValue);
							rgb = toRgbArray(color);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return rgb;
					}

					// Takes the red, green and blue bytes of a packed colour and drops alpha; for
					// example 0xFF4471B4 gives {68, 113, 180}.
					private int[] toRgbArray(int color) {
						int[] rgb = new int[3];
						rgb[0] = (color >> 16) & 0xff;
						rgb[1] = (color >> 8) & 0xff;
						rgb[2] = color & 0xff;
						return rgb;
					}

					class ColorDistance
					{
						public String colorName;
						public double distance;

						ColorDistance(String colorName, double distance) {
							this.colorName = colorName;
							this.distance = distance;
						}
					}

					// Converts to Android's HSV, with hue in degrees 0 to 360 and saturation and
					// value from 0 to 1. Alpha is forced to 255, so it has no effect.
					class HsvColor
					{
						float hue;
						float saturation;
						float value;

						HsvColor(int[] rgb) {
							int color = Color.argb(255, rgb[0], rgb[1], rgb[2]);
							float[] hsv = new float[3];
							Color.colorToHSV(color, hsv);
							hue = hsv[0];
							saturation = hsv[1];
							value = hsv[2];
						}
					}
				});
				requestBuilder.into(coverView);
			}

			// The VIP flag takes priority: bestChoiceVipTag 1 always shows ic_vip. Otherwise
			// bestChoiceTag 1 shows ic_xianmian when the price is zero or below, and ic_pay when
			// it is positive. Any other combination hides the tag.
			if (bestChoiceTag == 1 && bestChoiceVipTag != 1) {
				tagView.setVisibility(View.VISIBLE);
				if (bestChoicePrice <= 0) {
					tagView.setBackgroundResource(R.drawable.ic_xianmian);
				} else {
					tagView.setBackgroundResource(R.drawable.ic_pay);
				}
			} else if(bestChoiceVipTag==1){
				tagView.setVisibility(View.VISIBLE);
				tagView.setBackgroundResource(R.drawable.ic_vip);
			}else {
				tagView.setVisibility(View.GONE);
			}

		}

		Context context = nameView.getContext();
		nameView.setText(name);
		authorView.setText(bookAuthor);
		// A status of 0 selects the not-finished string, and any other value selects the finished
		// string.
		categoryView.setText(context.getString(R.string.book_detail_header_info1, bookCategory, bookStatus == 0 ? context.getString(R.string.book_detail_not_finish) : context.getString(R.string.book_detail_finish), readers));
		// The score is the first text in the string, which is why the spans below start at 0.
		// Example: score 8.5 gives "8.5", so characters 0 to 3 are drawn 1.2 times larger and
		// bold.
		String readersStr = score + context.getString(R.string.book_detail_header_info2);
		// Any non-zero price, negative included, appends the price text.
		if (bestChoicePrice != 0) {
			readersStr += context.getString(R.string.book_detail_header_info3, String.valueOf(bestChoicePrice));
		}
		SpannableString spannableString = new SpannableString(readersStr);
		spannableString.setSpan(new RelativeSizeSpan(1.2F), 0, String.valueOf(score).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(score).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		readersView.setText(spannableString);
		// A name that fits on one line gets the larger margin_l above author, category and
		// readers; a wrapped name gets margin_m. The casts require all three views to sit directly
		// in a LinearLayout.
		int margin = context.getResources().getDimensionPixelSize(countLines(nameView, name) == 1 ? R.dimen.margin_l : R.dimen.margin_m);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) authorView.getLayoutParams();
		params.topMargin = margin;
		authorView.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) categoryView.getLayoutParams();
		params.topMargin = margin;
		categoryView.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) readersView.getLayoutParams();
		params.topMargin = margin;
		readersView.setLayoutParams(params);
	}
	
	/**
	 * Predicts how many lines name will wrap to without waiting for layout. The available width is
	 * the screen width minus three margin_l and minus book_detail_width. The two branches use
	 * different line spacing, but that does not change where lines break.
	 */
	private int countLines(TextView textView, String name)
	{
		TextPaint textPaint = textView.getPaint();
		int width = textView.getResources().getDisplayMetrics().widthPixels;
		width -= textView.getResources().getDimensionPixelSize(R.dimen.margin_l)*3;
		width -= textView.getResources().getDimensionPixelOffset(R.dimen.book_detail_width);
		
		StaticLayout staticLayout;
		// StaticLayout.Builder exists from API 23 on, and older versions fall back to the
		// constructor.
		if (Build.VERSION.SDK_INT >= 23)
		{
			StaticLayout.Builder builer = StaticLayout.Builder.obtain(name, 0, name.length(), textPaint, width);
			builer.setAlignment(Layout.Alignment.ALIGN_NORMAL);
			builer.setLineSpacing(14F, 1F);
			builer.setIncludePad(false);
			staticLayout = builer.build();
		}
		else
		{
			staticLayout = new StaticLayout(name, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1F, 1.4F, false);
		}
		
		int lineCount = staticLayout.getLineCount();
		return lineCount;
	}
}
