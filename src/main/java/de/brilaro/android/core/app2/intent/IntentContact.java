/*
 * Runs the whole pick as one task on the background executor, which lets its body wait with await
 * for each step in turn: first the contacts permission, then a pick of one postal-address row
 * through the intent manager, then a read of that row and, by its contact id, of the contact's
 * name and company. The first failing step ends the task with an error result, and the later steps
 * do not run.
 */
package de.brilaro.android.core.app2.intent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Locale;

import de.brilaro.android.core.app2.service.ServiceIntentManager;
import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.geo.Address;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * Lets the user pick a postal address from the contacts.
 */
public final class IntentContact {

    /**
     * Only static helpers; no instances.
     */
    private IntentContact() {
    }

    /**
     * Asks for the contacts permission, lets the user pick a postal address and reads it with the
     * name and company of its contact.
     *
     * @param mainLocale the country of this locale stands in for an address without country
     * @return the address; an error when the permission is refused, the user cancels or the
     * address cannot be read
     */
    public static Task<Address> pickContact(ServicePermissions<?> permissions, ServiceIntentManager intents, Locale mainLocale) {
        return Task.create(Exec.inBackground(), () -> {
            // A refused permission is passed on as its own error, unchanged.
            final Result<ServicePermissions.Feature, AsyncErr> granted = permissions.request(ServicePermissions.Feature.ReadContacts).await();
            if (granted.hasErr()) {
                return Result.err(granted.getErr());
            }
            // Picking from the postal-address table makes the picker return a URI to one address
            // data row, not to a whole contact.
            final Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI);
            final Result<Intent, AsyncErr> picked = intents.startActivityForResult(pick).await();
            if (picked.hasErr()) {
                return Result.err(picked.getErr());
            }
            // A result without an intent or without a data URI counts as nothing picked.
            final Uri uri = picked.get() == null ? null : picked.get().getData();
            if (uri == null) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "no address picked"));
            }
            // The provider queries run here on the background thread; null means the row could not
            // be read.
            final Address address = readAddress(intents.getActivity(), uri, mainLocale);
            if (address == null) {
                return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Failed, "cannot read the address " + uri));
            }
            return Result.ok(address);
        });
    }

    private static Address readAddress(Activity activity, Uri postalUri, Locale mainLocale) {
        final ContentResolver cr = activity.getContentResolver();
        String street;
        String postcode;
        String city;
        String country;
        long contactId;
        // The order of the projection fixes the indexes 0 to 4 read below.
        try (Cursor c = cr.query(postalUri, new String[]{
                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID}, null, null, null)) {
            // A null cursor or an empty result gives null, which pickContact turns into an error.
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            street = c.getString(0);
            postcode = c.getString(1);
            city = c.getString(2);
            country = c.getString(3);
            contactId = c.getLong(4);
        }
        // A country that is null, empty or only whitespace takes the country of mainLocale, named
        // in that locale's language; for Locale.GERMANY this gives "Deutschland".
        if ((country == null || country.trim().isEmpty()) && mainLocale != null) {
            country = mainLocale.getDisplayCountry(mainLocale);
        }

        String given = null;
        String family = null;
        // Name and company live in other data rows of the same contact, told apart by MIMETYPE;
        // the id and type are bound as selection arguments.
        try (Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null)) {
            // Only the first matching row counts; with no name row, given and family stay null and
            // the address is still built.
            if (c != null && c.moveToFirst()) {
                given = c.getString(0);
                family = c.getString(1);
            }
        }

        String company = null;
        // The same lookup for the organization row; with none, company stays null.
        try (Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY},
                ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(contactId), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null)) {
            if (c != null && c.moveToFirst()) {
                company = c.getString(0);
            }
        }
        // Every part except the contact id may be null here, except country when mainLocale was
        // given.
        return new Address(given, family, company, street, postcode, city, country);
    }
}
