/*
 * Displays a certificate's subject, issuer and validity dates in a view inflated from the
 * ssl_information layout. Every constructor inflates that layout once and adds it as the only
 * child. Each setter then finds its text view by id and writes one value, so the setters can be
 * called in any order and again to replace a value.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

import java.util.Date;

/**
 * Presents the certificate information to the user.
 */
public class ViewSSLInformation extends FrameLayout {
	private ViewGroup mContent;

	public ViewSSLInformation(Context context) {
		super(context);
		initUI();
	}

	public ViewSSLInformation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public ViewSSLInformation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initUI();
	}

	private void initUI() {
		// Inflated with a null root and then added, so the layout's root params are not applied by
		// inflation.
		mContent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ssl_information, null);
		addView(mContent);
	}
	
	/*
	 * Certificate Information Layout Setter
	 */
	
	public void setIssuedToCommonName(String name) {
		// Looked up on each call rather than cached; a missing id in the layout would make this a
		// NullPointerException.
		AppCompatTextView commonName = mContent.findViewById(R.id.ssl_info_issues_to_common_name);
		commonName.setText(name);
	}

	public void setIssuedToOrganizationName(String name) {
		AppCompatTextView organizationName = mContent.findViewById(R.id.ssl_info_issues_to_organization);
		organizationName.setText(name);
	}

	public void setIssuedToOrganizationalUnitName(String name) {
		AppCompatTextView organizationalUnit = mContent.findViewById(R.id.ssl_info_issues_to_organizational_unit);
		organizationalUnit.setText(name);
	}

	public void setIssuedByCommonName(String name) {
		AppCompatTextView issueredByCommonName = mContent.findViewById(R.id.ssl_info_issued_by_common_name);
		issueredByCommonName.setText(name);
	}

	public void setIssuedByOrganizationName(String name) {
		AppCompatTextView issueredByOrganization = mContent.findViewById(R.id.ssl_info_issued_by_organization);
		issueredByOrganization.setText(name);
	}

	public void setIssuedByOrganizationalUnitName(String name) {
		AppCompatTextView issueredByOrganizationalUnit = mContent.findViewById(R.id.ssl_info_issued_by_organizational_unit);
		issueredByOrganizationalUnit.setText(name);
	}

	/**
	 * The date is shown with Date.toString, so the format is not localised; a null date throws a
	 * NullPointerException.
	 */
	public void setValidNotAfterDate(Date notAfter) {
		AppCompatTextView validUntil = mContent.findViewById(R.id.ssl_info_common_valid_not_after);
		validUntil.setText(notAfter.toString());
	}

	public void setValidNotBeforeDate(Date notBefore) {
		AppCompatTextView validFrom = mContent.findViewById(R.id.ssl_info_common_valid_not_before);
		validFrom.setText(notBefore.toString());
	}
}
