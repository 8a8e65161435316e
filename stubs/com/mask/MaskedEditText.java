package com.mask;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Stand-in of the MaskedEditText widget (not served): an EditText that lays the digits typed or set
 * into the mask of its layout attribute app:mask ('#' is a digit, any other character is shown as
 * it is, once a digit follows it), takes no more than the mask holds, and gives the digits back without the mask in getRawText.
 */
public class MaskedEditText extends AppCompatEditText {

	private final String sMascara;
	private boolean bFormatando = false;

	public MaskedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		sMascara = attrs == null ? null : attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "mask");

		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (bFormatando || sMascara == null)
					return;

				String sFormatado = aplicaMascara(s.toString());
				if (!sFormatado.equals(s.toString())) {
					bFormatando = true;
					s.replace(0, s.length(), sFormatado);
					Selection.setSelection(s, s.length());
					bFormatando = false;
				}
			}
		});
		if (sMascara != null)
			setFilters(new InputFilter[]{new InputFilter.LengthFilter(sMascara.length())});
		setText(getText());
	}

	private String aplicaMascara(String sTexto) {
		String sDigitos = sTexto.replaceAll("[^0-9]", "");
		StringBuilder sbFormatado = new StringBuilder();
		int iDigito = 0;

		for (int i = 0; i < sMascara.length() && iDigito < sDigitos.length(); i++) {
			if (sMascara.charAt(i) == '#')
				sbFormatado.append(sDigitos.charAt(iDigito++));
			else
				sbFormatado.append(sMascara.charAt(i));
		}
		return sbFormatado.toString();
	}

	public String getRawText() {
		String sTexto = getText().toString();
		if (sMascara == null)
			return sTexto;

		StringBuilder sbDigitos = new StringBuilder();
		for (int i = 0; i < sTexto.length() && i < sMascara.length(); i++) {
			if (sMascara.charAt(i) == '#')
				sbDigitos.append(sTexto.charAt(i));
		}
		return sbDigitos.toString();
	}
}
