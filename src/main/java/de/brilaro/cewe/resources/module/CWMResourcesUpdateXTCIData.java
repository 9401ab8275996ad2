/*
 * Keeps the local article database and address layouts in step with the XTCI ordering details when
 * the module is created. The data for a cache validation token is built from the key account,
 * locale, server URL, a hash of deactivated articles and CACHE_VERSION. If the token needs an
 * update, or the address layouts are invalid, processUpdate runs synchronously and any failure
 * aborts module creation. Otherwise the same routine runs as a background task and rebuilds only
 * when the downloaded ordering details differ from the saved ones. Address layout work runs on
 * threads of one shared thread group.
 */
package de.brilaro.cewe.resources.module;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.app.CriticalModuleException;
import de.brilaro.cewe.app.modules.CWMConfiguration;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.enums.DiscountType;
import de.brilaro.cewe.xtci.model.Country;
import de.brilaro.cewe.xtci.model.Language;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponse;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.SimpleCondition;
import de.brilaro.core.concurrent.ThreadUtils;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;

import java.io.IOException;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.LoggerFactory;

import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.CacheValidationToken;

public class CWMResourcesUpdateXTCIData extends CWModule {

	/**
	 * Serves as the module id and as a segment of the token's cache path.
	 */
	public static final String ID = CWMResourcesUpdateXTCIData.class.getName();
	/**
	 * Appended last to the validation code, so changing it changes the code even when all XTCI
	 * data is the same.
	 */
	public static String CACHE_VERSION = "1";
	public static final String APM2019_ENABLED = "APM2019_ENABLED";


	private CWResourcesFactory factory;

	/**
	 * Every forked address-layout task runs in this group, placed under the uppermost thread
	 * group.
	 */
	private ThreadGroup mThreads = new ThreadGroup(ThreadUtils.getUppermostThreadGroup(), "xtci-update");

	public CWMResourcesUpdateXTCIData(ModuleDependency... dependencies) {

		// Caller dependencies are merged with resources, configuration and the XTCI service, whose
		// modules cwModuleCreate fetches.
		super(ID, ModuleDependency.mergeVar(dependencies, new ModuleDependency(CWMResources.ID), new ModuleDependency(CWMConfiguration.ID), new ModuleDependency(CWMXTCIService.ID)));

	}

	@Override
	protected void cwModuleCreate(final CWModuleManager man) throws CriticalModuleException {
		final CWMConfiguration configurationModule = man.getModule(CWMConfiguration.class);
		final CWMResources cwResourceModule = man.getModule(CWMResources.class);
		final CWMXTCIService xtciModule = man.getModule(CWMXTCIService.class);
		final ImplArticleProvider articleProvider = (ImplArticleProvider) cwResourceModule.getFactory().getArticleProvider();
		final AddressLayoutProvider addressLayoutProvider = cwResourceModule.getFactory().getAddressLayoutProvider();

		boolean APM2019Enabled = configurationModule.getConfiguration().getEntry(APM2019_ENABLED).getBoolean();
		// The only difference between the two lists is PHOTO_BASE_PRICE, which is requested only
		// when the configuration flag is true.
		final List<DiscountType> DISCOUNT_TYPES = APM2019Enabled ? Collections.unmodifiableList(Arrays.asList(DiscountType.QUANTITY, DiscountType.QUANTITY_FOR_TRANSFER, DiscountType.INHERITED_FOR_ADDONS, DiscountType.THRESHOLD_FOR_TRANSFER, DiscountType.PHOTO_BASE_PRICE)) :
			Collections.unmodifiableList(Arrays.asList(DiscountType.QUANTITY, DiscountType.QUANTITY_FOR_TRANSFER, DiscountType.INHERITED_FOR_ADDONS, DiscountType.THRESHOLD_FOR_TRANSFER));

		CacheValidationToken token = new CacheValidationToken();
		token.setPath(Path.create("cw", ID, "articleDbCacheAuthentication"));
		//The cacheValidationToken should change, when the calculation whether an update is needed should be performed
		String cacheValidationToken = "" + xtciModule.getXTCI().getClientData().getKeyaccountId() + xtciModule.getXTCI().getClientData().getLocale().toString() + xtciModule.getXTCI().getServerData().getUrl().toString() + calcHashFromList(ImplArticleProvider.fetchDeactivatedArticles(articleProvider.getConfiguration())) + CACHE_VERSION;
		token.setValidationCode(cacheValidationToken);
		// Invalid address layouts force the synchronous path even when the validation code is
		// unchanged.
		token.setForceUpdate(!addressLayoutProvider.isValid());

		if (token.needsUpdate()) {
			try (Connection con = cwResourceModule.getFactory().getConnectionPool().getConnection()) {
				processUpdate(token, con, articleProvider, addressLayoutProvider, xtciModule, DISCOUNT_TYPES);
			} catch (Exception e) {
				throw new CriticalModuleException("an update of the initial db was not possible", e);
			}
		} else {

			// The token did not ask for an update here, so startup is not blocked; the
			// configuration is committed only after processUpdate returns without throwing.
			man.executeBackground("optional resource update", () -> {
			    Connection con = cwResourceModule.getFactory().getConnectionPool().getConnection();
				try (Connection ignored = con) {
					processUpdate(token, con, articleProvider, addressLayoutProvider, xtciModule, DISCOUNT_TYPES);
				}
				configurationModule.commit();

				return null;
			});

		}
	}

	/**
	 * The token's state picks the branch: only when it needs no update can the cheaper store-only
	 * path be taken.
	 */
	private void processUpdate(CacheValidationToken token, Connection con, ImplArticleProvider articleProvider, AddressLayoutProvider addressLayoutProvider, CWMXTCIService xtciModule, List<DiscountType> DISCOUNT_TYPES) throws Exception {

		OrderingDetailsResponse savedOrderingDetailsResponse;

		// A missing saved response becomes null, which forces the rebuild branch below.
		try {
			savedOrderingDetailsResponse = articleProvider.getOrderingDetailsResponse();
		} catch (EntityNotFoundException e) {
			LoggerFactory.getLogger(CWMResourcesUpdateXTCIData.class).error("No saved response found!");
			savedOrderingDetailsResponse = null;
		}

		OrderingDetailsResponse downloadedOrderingDetailsResponse = xtciModule.getXTCI().getOrderingDetails();

		// Store-only path: the token is current and the saved and downloaded contents match in
		// their important aspects, so only the new response is written.
		if (!token.needsUpdate() && savedOrderingDetailsResponse != null && savedOrderingDetailsResponse.getContent().equalsInImportantAspects(downloadedOrderingDetailsResponse.getContent())) {
			LoggerFactory.getLogger(CWMResourcesUpdateXTCIData.class).info("orderingdetails has not changed since last check, no rebuild needed");
			articleProvider.update(con, downloadedOrderingDetailsResponse);
		} else {
			// A rebuild first clears the reloadable resource cache; a failed commit is logged and
			// the rebuild still goes on.
			xtciModule.getReloadableResourceCache().resetCache();
			try {
				xtciModule.getReloadableResourceCache().commit();
			} catch (IOException e) {
				LoggerFactory.getLogger(CWMResourcesUpdateXTCIData.class).error("Could not commit reloadable resource cache!", e);
			}
			LoggerFactory.getLogger(CWMResourcesUpdateXTCIData.class).info("orderingdetails has changed, rebuilding");
			articleProvider.update(con, xtciModule.getXTCI(), DISCOUNT_TYPES);

			// Layouts are reset only on the synchronous path, where the token asked for an update.
			if (token.needsUpdate()) {
				addressLayoutProvider.reset();
			}

			// Stores the new validation code; an error is only logged, not thrown.
			token.updateCache().logErr();
		}

		// Layouts are refreshed and awaited first, so the session flags below are read from the
		// updated layouts.
		updateAddressLayouts(addressLayoutProvider, xtciModule.getXTCI());
		//set the configuration of the address layouts to the current xtci session
		setXTCIAddressParameters(addressLayoutProvider, xtciModule.getXTCI());
	}

	/**
	 * Fire-and-forget: the caller does not wait, and any exception is only logged.
	 */
	private void setXTCIAddressParameters(AddressLayoutProvider addressLayoutProvider, XTCIService xtci) {
		Forked.forkInto(mThreads, () -> {
			try {
				//get the language and country from the active locale
				OrderingDetailsResponse orderingDetailsResponse = xtci.getOrderingDetails();
				// The first country and first language listed in the ordering details form the
				// locale, e.g. language de and country DE give the country code DE for the layout
				// lookup.
				Country country = orderingDetailsResponse.getContent().getCountries().getCountries().get(0);
				Language language = orderingDetailsResponse.getContent().getLanguages().getLanguages().get(0);
				Locale locale = new Locale(language.getId(), country.getId());
				int keyaccountID = xtci.getClientData().getKeyaccountId();
				xtci.updateSessionCreationArgs(Arrays.asList(addressLayoutProvider.getAddressLayout(AddressLayoutProvider.LayoutType.BILLING_PRIVATE, locale.getCountry(), keyaccountID).gatherXTCIFlags()));
			} catch (Exception e) {
				Log.e(CWMResourcesUpdateXTCIData.class, "setXTCIAddressParameters failed", e);
			}
		});
	}

	/**
	 * Runs the update on a forked thread but blocks until it ends, then rethrows its IOException
	 * on the caller's thread.
	 */
	private void updateAddressLayouts(final AddressLayoutProvider addresslayoutprovider, final XTCIService xtci) throws IOException {

		final SimpleCondition condition = new SimpleCondition();

		final AtomicReference<IOException> failure = new AtomicReference<>();

		Forked.forkInto(mThreads, () -> {
			try {

				addresslayoutprovider.updateFromXTCI(xtci);

			} catch (InterruptedException e) {
				// interrupted, nothing to report

			} catch (IOException e) {

				Log.e(CWMResourcesUpdateXTCIData.class, "updateAddressLayouts failed", e);
				failure.set(e);

			} finally {
				// Signalling in finally releases the waiting caller however the task ends.
				condition.signal();
			}
		});

		// Waits even if interrupted, so the failure check below always sees the task's outcome.
		condition.awaitUninterruptibly();

		if (failure.get() != null) {
			throw failure.get();
		}
	}

	@Override
	protected void cwModuleDestroy(CWModuleManager man) {
		if (factory != null) {
			factory.destroy();
		}

	}

	public CWResources getFactory() {
		return factory;
	}

	/**
	 * Feeds the strings in list order into one hash, so reordering or changing deactivated
	 * articles changes the token.
	 */
	private static String calcHashFromList(List<String> list) {
		HashCalculator hc = Objects.getHashCalculator();
		for (String s : list) {
			hc.update(s);
		}
		return hc.getHash();
	}

}
