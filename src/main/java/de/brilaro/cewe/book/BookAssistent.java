package de.brilaro.cewe.book;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IMatrix;
import com.brilaro.wdg.MetaTags;
import com.brilaro.wdg.RectF;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.ds.DTTypedExif;
import com.brilaro.wdg.skia.SkiaGraphics;

import de.brilaro.cewe.book.DesignStyleV2.AreaProperties;
import de.brilaro.cewe.book.DesignStyleV2.CounterState;
import de.brilaro.cewe.book.DesignStyleV2.PageProperties;
import de.brilaro.cewe.book.DesignStyleV2.exceptions.ApplicationException;
import de.brilaro.cewe.book.cluster.clustering.ClusteringByEquidistantTimeGaps;
import de.brilaro.cewe.book.cluster.model.ClusterInfo;
import de.brilaro.cewe.book.cluster.model.WizardData;
import de.brilaro.cewe.book.cluster.model.WizardImageItem;
import de.brilaro.cewe.book.layout.ImageEvaluator;
import de.brilaro.cewe.book.layout.ImageMeta;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.LayoutProvider;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.model.Orientation;
import de.brilaro.cewe.resources.layout.Template;
import de.brilaro.cewe.wdyppm.v1.Area;
import de.brilaro.cewe.wdyppm.v1.AreaImage;
import de.brilaro.cewe.wdyppm.v1.AreaType;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.wdyppm.v1.SubGroupId;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.lang.ComposedProgress;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.core.lang.ProgressCallback;
import de.brilaro.core.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import std.ExceptionalFunction;
import std.Optional;
import std.Result;
import std.datasource.AccessId;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.Id;

/**
 *
 * Erstellt automatisch Bücher. Algorithmus Skript
 * <ul>
 *     <li>Stelle Anzahl Bilder fest.
 *     <li>Bestimme Datums Sprünge (clustering).
 *     <li>Bestimme Aufteilung der Bilder auf die Seiten.
 *     <li>Die User Areas der jeweiligen Seite löschen
 *     <li>Für jede Seite das passende Template wählen
 *     <li>Setze Bilder in Template
 *     <li>Anwenden aller beteiligten designstyle regeln beteiligter Property Klassen
 * </ul>
 *
 */
public class BookAssistent {

	public static class AutoGeneratorConfig {
		enum ClusteringAlgo {
			CLUSTERING_EQUIDISTANT, 
			CLUSTERING_HIERARCHICAL
		}

		/**
		 * Breite in Pixel, welche das zu verarbeitende Bild hat um erfolgreich erkannt zu werden. 
		 */
		public int iFaceDetectorImageWidth	= 480;
		/**
		 * Erwarteter Bildflächenaspect (für Gesichtsflächen). In der Regel 1 (quadratfläche). 
		*/
		public float wImageAreaAspect 		= 1;
		/**
		 * Erwarteter Interessantflächenaspect (für entdeckte Gesichtsflächen). In der Regel 0 (keine Filterung, irrelevant). 
		 */
		public float wInterestingAreaAspect = 0;
		/**
		 * Ob die Gesichtserkennung durchgeführt werden soll. 
		 */
		public boolean bUseFaceDetection 	= true;
		/**
		 * Welche Clustering Funktion verwendet werden soll. 
		 */
		public ClusteringAlgo eClustering 	= ClusteringAlgo.CLUSTERING_HIERARCHICAL;

		/**
		 * Only these three fields are set; iFaceDetectorImageWidth and eClustering keep their
		 * defaults.
		 */
		public AutoGeneratorConfig(float imageAreaAspect, boolean useFaceDetection, float interestingAreaAspect) {
			super();
			wImageAreaAspect     = imageAreaAspect;
			bUseFaceDetection    = useFaceDetection;
			wInterestingAreaAspect = interestingAreaAspect;
		}
		public AutoGeneratorConfig() {
			super();
		}
	}
	public static final AutoGeneratorConfig DefaultAutoGeneratorConfig = new AutoGeneratorConfig();
	/**
	 * Aktuell verwendete Konfiguration, siehe {@link #setAutoGeneratorConfig(AutoGeneratorConfig)}.
	 */
	public static AutoGeneratorConfig autoGeneratorConfig = DefaultAutoGeneratorConfig;

	public static void setAutoGeneratorConfig (AutoGeneratorConfig config) {
		// null restores the default configuration.
		if (config!=null) 
			autoGeneratorConfig = config; 
		else 
			autoGeneratorConfig = DefaultAutoGeneratorConfig; 
	}

	/**
	 * Liefert eine nach Zeitstempel sortierte WizardItemList (mit bereits ausgelesenen Datumsangaben).
	 * Die Fotos werden parallel verarbeitet, die Meta-Daten landen in <code>metaMap</code>.
	 */
	public static List<WizardImageItem> getWizardItems(final DataSourcePool dsPool, final List<Id> photos, 
			final TreeMap<String, PhotoEntry> metaMap, ProgressCallback<Float> progress) throws InterruptedException {
		// TOdo Nee die wizarditems und die metaMap sind quatsch, wir brauchen nur eine!
		final List<WizardImageItem> result = new ArrayList<>();
		
		final Thread issuer = Thread.currentThread();
		final int[] imgProcessed = { 0 };
		final boolean[] cancelled = { false };
		ExecutorService exec = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		for (Id vdo : photos) {
			exec.submit(new Callable<Object>() {
				/**
				 * Ermittelt zu dem übergebenen <code>vdo</code> ein entsprechendes WizardImageItem und fügt es in
				 * <code>result</code> hinzu. Die Meta-Daten zu dem neuen Wizard Item werden in <code>metaMap</code>
				 * hinterlegt.
				 */
				@Override
				public Object call() throws Exception {

					// Pool threads have their own interrupt flags. Each task therefore checks the
					// calling thread's flag, so work stops once the caller is interrupted.
					if (issuer.isInterrupted()) {
						throw new InterruptedException();
					}
					WizardImageItem itm = convertToWizardImageItem(dsPool, vdo);
					if (itm != null) {
						PhotoEntry meta = getMetas(dsPool, itm, autoGeneratorConfig);
						if (meta != null) {
							// result and metaMap are shared by all pool threads and are only
							// written under this lock.
							synchronized (result) {
								if (cancelled[0]) {
									return null;
								}
								result.add(itm);
								// Schlüssel bilden aus Zeitstempel und Dateiname ( mögliche Unschärfe bei Zeitstempel )
								String key = PhotoEntry.generateKey(itm);
								metaMap.put(key, meta);
							}
						}
						if (progress != null) {
							synchronized (progress) {
								imgProcessed[0] += 1;
								// This is the fraction of processed photos, e.g. 3 of 12 gives
								// 0.25. Only photos that converted to a WizardImageItem are
								// counted, so the last value can stay below 1.
								float fraction = 1.0f * imgProcessed[0] * 1 / photos.size();
								fraction = 0 + fraction;
								progress.notifyProgress(fraction);
							}
						}
					}
					return null;
				}
			});
		}

		exec.shutdown();
		try {
			// Waits at most ten minutes for the submitted photos; photos not done by then are left out.
			if (!exec.awaitTermination(10 * 60 * 1000, TimeUnit.MILLISECONDS)) {
				synchronized (result) {
					cancelled[0] = true;
				}
				exec.shutdownNow();
			}
		} catch (InterruptedException e) {
			synchronized (result) {
				cancelled[0] = true;
			}
			exec.shutdownNow();
			throw e;
		}

		// Threads finish in arbitrary order; this sort restores time order. The sort is stable, so
		// equal timestamps keep the order in which they finished.
		Collections.sort(result, new Comparator<WizardImageItem>() {
			@Override
			public int compare(WizardImageItem o1, WizardImageItem o2) {
				return new Long(o1.getTimestamp()).compareTo(o2.getTimestamp());
			}
		});

		return result;
	}

	public static class PhotoEntry {
		ImageMeta meta;
		WizardImageItem item;
		Id vdo;
		// TODO der gehört wohl dahin wo er herkommt, re-org notwendig
		AccessId src;
		/**
		 * Meta for a photo known only by its size: the whole image is its area and there are no
		 * areas of interest.
		 */
		public PhotoEntry(Dimension size) {
			meta = new ImageMeta() {
				@Override
				public ImageMeta.Area getArea() {
					return new ImageMeta.Area() {
						
						@Override
						public int x2() {
							return size.getWidth();
						}
						
						@Override
						public int y2() {
							return size.getHeight();
						}
						
						@Override
						public int x() {
							return 0;
						}
						
						@Override
						public int y() {
							return 0;
						}
						
						@Override
						public int width() {
							return size.getWidth();
						}
						
						@Override
						public int midy() {
							return size.getHeight()/2;
						}
						
						@Override
						public int midx() {
							return size.getWidth()/2;
						}
						
						@Override
						public int height() {
							return size.getHeight();
						}
						
						@Override
						public float aspect() {
							// Example: 4000×3000 gives 1.33.
							return ((float)size.getWidth())/((float)size.getHeight());
						}
					};
				}
				
				@Override
				public int getNumberOfInterestingAreas() {
					return 0;
				}
				
				@Override
				public ImageMeta.AreaOfInterest getAreaOfInterest(int per_aoi_index) {
					return null;
				}
				
				@Override
				public ImageMeta.Area getAreaOfInterest() {
					return null;
				}
			};
		}
		
		PhotoEntry(AccessId src, WizardImageItem item, AutoGeneratorConfig cfg) throws Exception{
			this.item = item;
			if (item == null) {
				throw new IllegalArgumentException("null item");
			}
			this.src = src;
			this.vdo = Id.parse(item.getImageName()).get();
			
			if (cfg.bUseFaceDetection){
				throw new NotYetImplementedException();
			}
			else {
				meta = ImageEvaluator.unevaluated(src, this.vdo);
				if (meta == null) {
					throw new Exception("Error accquiring meta for "+item.getImageName());
				}
			}
		}
		/**
		 * Erzeugung eines Schlüssels für einen TreeMap Index auf Basis der Wizard Item Struktur 
		 * @param item
		 * @return
		 */
		public static String generateKey(WizardImageItem item){
			return item.getTimestamp() + "!:!" + item.getImageName();
		}
	}
	
	
	private CWResources resources;
	private BookEditor bookEditor;
	private ProjectDocumentBook ppm;
	private DataSourcePool mProjectPool;
	private final IMatrix mTmpMatrix = SkiaGraphics.getInstance().createMatrix();
	protected final float[] mTmpMatrixValues = new float[9];
	private final SimpleDateFormat mDateFormatExif = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	
	private BookAssistent(CWResources resources, BookEditor bookEditor, ProjectDocumentBook ppm, DataSourcePool projectPool) {
		this.bookEditor = bookEditor;
		this.ppm = ppm;
		this.resources = resources;
		this.mProjectPool = projectPool;
	}
	
	//TODO: Ausserhalb ist die PPM Digram ersichtlich, intern wird dann das WDYPPM Objekt verwendet. TOdo, sometime aufräumen.
	public static BookAssistent create(CWResources resources, BookEditor bookEditor, ProjectDocumentBook ppm, DataSourcePool projectPool) {
		return new BookAssistent(resources, bookEditor, ppm, projectPool);
	}

	
	/**
	 *
	 * @param rootBook
	 * @param clusters
	 * @param params
	 * @param progress
	 * @throws IOException
	 * @throws EntityNotFoundException
	 * @throws InterruptedException
	 */
	public void layoutClusters(CWProjectBook rootBook, List<ClusterInfo> clusters, CWProjectBook.AutoGeneratorParams params,
			ProgressCallback<Float> progress) throws IOException, EntityNotFoundException, InterruptedException {
		CounterState nullCounter = new CounterState();
		
		int currentPage = 1;
		try {
			// Advances the counter to the right page of DoublePage0. That is where currentPage 1
			// lands in utilLayoutCluster.
			nullCounter.countTo(
					params.designStyle,
					PageProperties.getOrientationEnum(resources, rootBook.getModel().get()),
					rootBook.getModel().get(), GroupId.DoublePage0, PlaneType.RightPageBleed, null);
		} catch (ApplicationException e) {
			throw new IOException(e);
		}

		for (int i = 0; i < clusters.size(); i++) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			ClusterInfo cluster = clusters.get(i);
			
			// Each cluster gets an equal slice of the overall progress, e.g. cluster 2 of 4
			// reports between 0.5 and 0.75.
			float global_start = 1.0f * i / clusters.size();
			float global_end = (1.0f * i + 1) / clusters.size();
			
			ProgressCallback<Float> _innerProgress = ComposedProgress.interval(progress,  global_start,
					global_end);

       
			currentPage = utilLayoutCluster(params.designStyle, cluster, rootBook, 
					currentPage, _innerProgress, params.metaMap, nullCounter);
		}
		Log.d(BookAssistent.class, "currentPage: " + currentPage);
	}

	private DataSourcePool getDSPool() {
		return mProjectPool;
	}
	
	/**
	 * 
	 *
	 * @param item
	 * @return
	 * @throws Exception
	 */
	private Id getVdoFor(WizardImageItem item) throws Exception {
		Optional<Id> id = Id.parse(item.getImageName());
		// An image name that does not parse as an Id is rejected with an exception.
		if (!id.isPresent()) {
			throw new Exception("malformed id in item: " + item.getImageName());
		}
		return id.get();
	}

	//
	// -------------------------------------------------------------
	//		Um Metadaten der Bilder zu erreichen
	//		Es werden zwei Listen erstellt. eine einfache für Wizarditems 
	//		eine für die Metainformationen. 
	//		Die Wizard Items werden durch einen Clustering Algorithmus verarbeitet. 
	static PhotoEntry getMetas(AccessId src, WizardImageItem item, AutoGeneratorConfig cfg) {
		// Any failure while building the entry returns null, and getWizardItems then leaves the
		// photo out.
		try {
			return new PhotoEntry(src, item, cfg);
		}
		catch (Exception e) {
			// Es wird nicht weiter verarbeitet, das Bild wird übergangen
			return null;
		}
	}
	/**
	 * Verteilt in einem eignen Verfahren die angegebenen Fotos in die Dokumente 
	 *
	 * @param cluster
	 * @param parent
	 * @param currentPage
	 * @return die nächste zu befüllende Seite
	 */
	private int utilLayoutCluster(DesignStyleV2 designStyle, ClusterInfo cluster, CWProjectBook parent, int currentPage,
			ProgressCallback<Float> progress, TreeMap<String, PhotoEntry> metaMap, CounterState nullCounter)
			throws IOException, InterruptedException {
		int photo_count = cluster.getImages().size();
	
		List<Group> groups = bookEditor.getGroups(false);
		
		ListIterator<List<WizardImageItem>> it = cluster.getItemsPerPageLists().listIterator();

		PageProperties.PagePropertiesRuntimeData pagePropertiesData = new PageProperties.PagePropertiesRuntimeData();

		AreaProperties.AreaPropertiesRuntimeData areaPropertiesData = new AreaProperties.AreaPropertiesRuntimeData(
				getDSPool());
		// TODO we have to decide for a common layout strategie
		int itemsPageIndex = -1;
		int image_number = 0;
		while (it.hasNext()) {
			itemsPageIndex++;

			ProgressCallback<Float> _progress = null;

			if (progress != null) {
				float start = 1.0f * itemsPageIndex / cluster.getItemsPerPageLists().size();
				float end = (1.0f * itemsPageIndex + 1) / cluster.getItemsPerPageLists().size();

				_progress = ComposedProgress.interval(progress, start, end);
				_progress.notifyProgress(0f);
			}
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			List<WizardImageItem> clusterItems = it.next();

			// An empty page list uses up no page number.
			if (clusterItems.isEmpty()) {
				continue;
			}

			List<PhotoEntry> photos = new ArrayList<>();
			for (WizardImageItem wi : clusterItems) {
				// A photo without a meta entry under this key adds null to the list.
				photos.add(metaMap.get(PhotoEntry.generateKey(wi)));
			}

			// even pages are left pages of a double page, odd pages right pages
			final int pageParity = currentPage % 2;
			final boolean is_doubleleft = pageParity == 0;
			// Two pages per group: page 1 is group 0 right, page 2 is group 1 left, page 3 is
			// group 1 right. groups must hold an entry for the last page to be filled.
			final Group collageGroup = groups.get((currentPage - pageParity) / 2);
			PlaneType plane_type = is_doubleleft ? PlaneType.LeftPageBleed : PlaneType.RightPageBleed;

			// Only the user areas of the half being filled are removed; the other page of the
			// double page keeps its areas.
			removeAreas(collageGroup, is_doubleleft);

			Orientation orientation;
			try {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				orientation = PageProperties.findMatchingOrientation(designStyle, ppm, resources,
						collageGroup.getId(), plane_type);

				LayoutProvider.LayoutFilterRef layoutFilter = orientation
						.getLayoutFilter(resources.getLayoutProvider());

				// getting templates options
				List<String> templatesIds = PageProperties.findMatchingTemplateIds(pagePropertiesData, designStyle,
						ppm, collageGroup.getId(), plane_type, resources, clusterItems.size(), clusterItems.size(),
						9, null);

				List<Template> templates = new ArrayList<>(templatesIds.size());
				for (String templateId : templatesIds) {
					try {
						templates.add(resources.getLayoutProvider().getTemplateById(templateId, layoutFilter));
					} catch (EntityNotFoundException e) {
						// if a template was not found skip it.
						e.printStackTrace();
						continue;
					}
				}

				// Choosing the template takes the first 70 percent of this page's progress;
				// filling the areas takes the remaining 30.
				ProgressCallback<Float> templateChooserProgress = ComposedProgress.interval(_progress, 0, 0.7f);
				TemplateChooser templateChooser = new TemplateChooser();
				TemplateChooser.TemplateChoice templateChoice = templateChooser
						.sortTemplatesByDegreeOfFitness(
								// the used resources
								templates,
								// the photos to distribute, cannot be empty
								photos,
								// a callback
								templateChooserProgress, templates.size())
						// retrieve the first, which fits best
						.first();

				PageProperties.applyLayout(ppm, collageGroup.getId(), plane_type, templateChoice.template);
				PageProperties.applyPageProperties(pagePropertiesData, ppm, orientation.getEffectiveRuleset(),
						nullCounter, collageGroup.getId(), plane_type);

				// then fill each area with the chosen permutation of photos

				LinkedList<PhotoEntry> photoQueue = new LinkedList<>(templateChoice.photoPermutation);
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				
				ProgressCallback<Float> areaFillerProgress = ComposedProgress.interval(_progress, 0.7f, 1.f);

				for (Area area : ppm.getGroup(collageGroup.getId()).getSortedAreas()) {
					if (Thread.currentThread().isInterrupted()) {
						throw new InterruptedException();
					}
					// Areas on the other page of the double page are left untouched.
					if (AreaProperties.getAreaPlaneType(area) != plane_type) {
						continue;
					}
					try {
						AreaProperties.applyAreaProperties(areaPropertiesData, parent.getModel().get(), parent.getData(),
								orientation.getEffectiveRuleset(), nullCounter, area);
						if (area.getType() == de.brilaro.cewe.wdyppm.v1.AreaType.Image) {
							// Each image area takes the next photo in the chosen permutation
							// order. The template must not have more image areas than photos,
							// otherwise pop throws NoSuchElementException.
							PhotoEntry entry = photoQueue.pop();// assume everything is fine...
							setAreaImage(getDSPool(), area, entry);
							// fire incremental progress after image was set
							if (areaFillerProgress != null) {
								image_number++;
								areaFillerProgress.notifyProgress(1f * image_number / photo_count);
							}
						}
					} finally {
						// This runs even when applying the properties fails, so the counter
						// advances once for every visited area.
						nullCounter.incrementByArea(orientation.getEffectiveRuleset(), area);
					}
				}

			} catch (ApplicationException e) {
				throw new IOException(e);
			}

			nullCounter.incrementByPlane(orientation.getEffectiveRuleset(), collageGroup.getId(), plane_type);
			// A double page ends with its right page, so the page counter advances only then.
			if (plane_type == PlaneType.RightPageBleed) {
				nullCounter.incrementByPage(orientation.getEffectiveRuleset(), collageGroup.getId());
			}

			currentPage++;
		}
		return currentPage;
	}
	private void setAreaImage(DataSourcePool srcDS, Area area, PhotoEntry entry) {
		final AreaImage areaImage = area.getAbstraction(AreaImage.class);
		// The image is assigned before scaling. If reading its dimensions or scaling fails, the
		// area keeps the image and the error is only printed.
		areaImage.setImage(entry.vdo);
		try {
			// TODO we need some post processing, proposal:
			
			// 1.: pan & scale: in breite/höhe kombinieren aus den interessant Flächen mit der Bildfläche: Bestimme eine Fläche, die alle interessanten
			// 	vollständig enthält (natürlich die, die minimale Fläche besitzt!)
			
			// 2.: Sicherstellen, dass die Bildfläche hinreichend groß ist (betrachte nur üblich formatierte Bilder)
			// a) Suche Ankerpunkt für Skalierung
			// b) Fahre testweise die betroffenen Areas mal durch (<- hier vielleicht thread und über alle Platzierungsmöglichkeiten bruteforce?!) 
			//    Wir sagen in der Regel ist die kleinste Seite eines Bildes dominant (wegen der Vorselektion) und skalieren danach.
			// c) Jede Area hat bereits eine default Position (i.d.R. wird die Image Area mittig sein), dies wird als Korridor abgetastet. 
			// d) None symmetrisches Verhalten sollte hier zu Ungunsten des Fotos bewertet werden.
			
			UtilWDYPPM.scale_cropCenter(
									UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), srcDS, entry.vdo, VFS.getCache(), false).get(),
									areaImage);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gruppiert die Templates nach der Abweichung der Anzahl Hoch- und Querformat Flächen von den Fotos und liefert
	 * die Gruppe mit der geringsten Abweichung.
	 * @param matching
	 * @param photos
	 * @return
	 * @throws InterruptedException 
	 */
	private List<Template> filterTemplatesByOrientation(List<Template> matching, List<PhotoEntry> photos) throws InterruptedException {
		final int input_landscape;
		final int input_portait;
		
		int landscapeCount = 0;
		int portraitCount = 0;
		for (PhotoEntry item : photos) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			// Square photos (aspect 1) count as portrait. In templates, only areas strictly wider
			// than high count as landscape.
			if (item.meta.getArea().aspect() <= 1) {
				portraitCount++;
			}
			else {
				landscapeCount++;
			}
		}
		input_landscape = landscapeCount;
		input_portait = portraitCount;
		
		TreeMap<Integer, ArrayList<Template>> relevances = new TreeMap<Integer, ArrayList<Template>>();
		for (Template template : matching) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			
			int land = 0;
			int port = 0;
			for (de.brilaro.cewe.resources.layout.Area area : template.getLayout().getImageAreas()) {
				if (area.getWidth().intValue() > area.getHeight().intValue()){
					land++;
				}
				else {
					port++;
				}
			}
			// Sum of count deviations, e.g. 3 landscape and 1 portrait photo against a template
			// with 2 and 2 gives |3-2|+|1-2| = 2. Lower is better.
			int bucket = Math.abs(input_landscape-land)+Math.abs(input_portait-port);
			ArrayList<Template> bucketTemplates = relevances.get(bucket);
			if (bucketTemplates == null) {
				bucketTemplates= new ArrayList<Template>();
				relevances.put(bucket, bucketTemplates);
			}
			bucketTemplates.add(template);
		}
		// All templates that share the lowest deviation are returned; an empty input list is
		// returned as is.
		return relevances.size() < 1 ? matching : relevances.firstEntry().getValue();
	}

	/**
	 * Befüllt die Bildflächen des Deckblatts, die größten zuerst.
	 * 
	 * @param params: Optionale Fotos, vielleicht schon aussortierte ansprechende Fotos, sonst nicht anders berücksichtigt. 
	 * 				  Sollte nicht null sein.
	 * @param ppm
	 * @throws IOException
	 */
	public void createCover(CWProjectBook.AutoGeneratorParams params, CWProjectPPM<ProjectDocumentBook> ppm) throws IOException {
		final ProjectDocument document = ppm.getModel().get();
		new Random();
        
		List<AreaImage> images = new java.util.ArrayList<AreaImage>(8);
		for (Area abstractArea : document.getGroup(GroupId.Cover).getSubGroup(SubGroupId.USER()).getSortedAreas()) {
			//TODO: delete blank areas, properly only in book building or trough szene ueberladen!
			if (abstractArea.getType().equals(AreaType.Image)) {
				AreaImage image = abstractArea.getAbstraction(AreaImage.class);
				images.add(image);
			}
		}
		// den grösten nach vorn
		Collections.sort(images, new Comparator<AreaImage>(){

			int areaScore (AreaImage image) {
				int areascore = (int)(image.getArea().getWidth()*image.getArea().getHeight());
				RectF r = new RectF();
				image.getArea().get(r);
				// Areas that overlap the right page bleed plane get a 25000 bonus on top of their
				// size, so they rank ahead of areas of similar size.
				areascore += document.getPlaneBounds(image.getArea().getParentGroup().getId(), PlaneType.RightPageBleed).intersect(r) ? 25000 : 0; 
				return areascore;
			}
			@Override
			public int compare(AreaImage o1, AreaImage o2) {
				// Negated to sort descending, highest score first.
				return - new Integer(areaScore(o1)).compareTo(areaScore(o2)) ;
			}});

	
		DataSourcePool dataSource = DataSourcePool.merge(ppm.getDSPool());
		dataSource.setCache(VFS.getCache());
		// iterate trough images, take the potential cover photos first, then the shuffled user photos
		List<Id> pool = params.potentialCoverPhotos;
		if (pool == null) {
			pool = new ArrayList<Id>();
		}
		if (params.usersPhotos != null){
			List<Id> shuffledUserPhotos = new ArrayList<Id>(params.usersPhotos);
			Collections.shuffle(shuffledUserPhotos);
			pool.addAll(shuffledUserPhotos);
		}
		
		for (AreaImage image : images) {
			// Areas left over once the pool runs out keep their current image.
			if (pool.isEmpty()) {
				break;
			}
			Id nextImage = pool.remove(0);
			Dimension originalDimension = UtilBitmap.getRotatedDimension(SkiaGraphics.getInstance(), dataSource, nextImage, VFS.getCache(), false).get();
			image.setImage(nextImage);
		
			UtilWDYPPM.scale_cropCenter(originalDimension, image);
		}
	}

	
	/**
	 * removeAreas and relayoutForBlitzer both overwrite these scratch rectangles, so one instance
	 * must not run them concurrently.
	 */
	private RectF mTmpRectF = new RectF();
	private RectF mTmpRectF2 = new RectF();
	/**
	 * Entfernt die User Areas der linken bzw. rechten Seite der Doppelseite.
	 *
	 * @param page
	 * @param isDoublePageLeft
	 */

	private void removeAreas(final Group page, final boolean isDoublePageLeft) throws InterruptedException {
		// The right edge of the left page cut inset divides the double page. An area belongs to
		// the left page when its horizontal center lies left of that edge.
		mTmpRectF.set(ppm.getPlane(page.getId(), PlaneType.LeftPageCut).getInset().asRectF());

		List<Area> areas = page.getSubGroup(SubGroupId.USER()).getSortedAreas();

		for (int i = 0; i < areas.size(); i++) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			Area area = areas.get(i);

			float cx = area.getLeft() + area.getWidth() / 2f;
			float dividerX = mTmpRectF.right;
			boolean isOnLeftPage = cx < dividerX;

			if (isOnLeftPage) {
				if (isDoublePageLeft) {
					ppm.removeArea(area.getId());
				}
			} else {
				if (!isDoublePageLeft) {
					ppm.removeArea(area.getId());
				}
			}
		}
	}

	/**
	 * If the layout of this script is populated with the wrong inset, the images need to be resized, because they
	 * violate the local inset/offset.
	 *
	 * @param ppm
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public void relayoutForBlitzer(final CWProjectPPM<ProjectDocumentBook> ppm)
			throws IOException, InterruptedException {
		for (Group p : bookEditor.getGroups(false)) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			// The safe inset is the limit and the cut inset the target, both taken from the left
			// page plane.
			mTmpRectF.set(this.ppm.getPlane(p.getId(), PlaneType.LeftPageSafe).getInset().asRectF());
			mTmpRectF2.set(this.ppm.getPlane(p.getId(), PlaneType.LeftPageCut).getInset().asRectF());

			fixAreasBleedmargin(p.getSubGroup(SubGroupId.USER()).getSortedAreas(), mTmpRectF, mTmpRectF2);
		}

	}

	/**
	 * Entnimmt die Anzahl der Fotos so, dass die Seitenanzahl etc. aufgeht
	 *
	 * @param input        eingabereihenfolge (bereits sortiert)
	 * @param targetPages zielanzahl seiten
	 * @param imagesPerPage
	 * @return
	 */
	public static List<Id> utilReducePhotos(List<Id> input, int targetPages, int imagesPerPage) {
		int nrNettoPhoto = input.size();
		// Example: 70 photos at 4 per page need 17.5 pages, below a target of 20, so all are kept.
		// 100 photos need 25 pages, so only the first 80 are taken.
		float nrPages = (float) nrNettoPhoto / imagesPerPage;
		if (nrPages < targetPages) {
			// alles
			return input;
		} else {
			// nur ein Teil der Fotos wird benötigt
			// Entfernen ist ekelig, daher machen wir es ander herum!
			int nrTargetPhotos = targetPages * imagesPerPage;
			ArrayList<Id> result = new ArrayList<Id>();
			for (int i = 0; i < nrTargetPhotos; i++) {
				result.add(input.get(i));
			}
			return result;
		}
	}

	public List<ClusterInfo> computeClustersHierarchical(int pages, int imagesPerPage, List<WizardImageItem> items)
			throws InterruptedException {

		/**
		 * Greedy Verfahren: Verbinde dass nächste Paar, wenn beide zusammen <= maxPer sind.
		 * Mal schauen ob das reicht.
		 */

		int suggestedTargetSize = (int) Math.ceil(1 * items.size() * 1f / pages);

		@SuppressWarnings("serial")
		TreeSet<HierarchicalCluster> set = new TreeSet<>(new Comparator<HierarchicalCluster>() {


			@Override
			public int compare(HierarchicalCluster a, HierarchicalCluster b) {
				long c = a.mCenter - b.mCenter;
				if (c < 0) {
					return -1;
				}
				if (c > 0) {
					return 1;
				}
				// Equal centers fall back to identity hash codes, so two different clusters with
				// the same mean timestamp are both kept rather than treated as one element.
				return new Integer(System.identityHashCode(a)).compareTo(System.identityHashCode(b));
			}
		});

		for (WizardImageItem item : items) {
			// Every item starts as its own cluster. With no more items than pages, the loop below
			// never runs.
			set.add(new HierarchicalCluster(null, item));
		}

		// Each pass either merges two neighbours or moves one item, until at most pages clusters
		// remain. A pass that can do neither ends in IllegalStateException.
		while (set.size() > pages) {
			HierarchicalCluster lastAdded = null;

			HierarchicalCluster closestA = null;
			HierarchicalCluster closestB = null;

			HierarchicalCluster flatMinA = null;
			HierarchicalCluster flatMinB = null;

			long closestDistance = Long.MAX_VALUE;
			long flattestDistance = Long.MAX_VALUE;

			// iterate ascending
			for (HierarchicalCluster current : set) {
				if (lastAdded != null) {
					// Distance of neighbouring centers in timestamp order. The nearest pair whose
					// combined size fits suggestedTargetSize is merged.
					long d = current.mCenter - lastAdded.mCenter;
					if (d < closestDistance) {
						if (lastAdded.mItems.length + current.mItems.length <= suggestedTargetSize) {
							closestDistance = d;

							closestA = lastAdded;
							closestB = current;
						}
					}
					// alternative temrs to reduce: detect flattest places
					d = current.mMin - lastAdded.mMax;
					if (d < flattestDistance) {
						if (lastAdded.mItems.length < suggestedTargetSize) {
							flattestDistance = d;
							flatMinA = lastAdded;
							flatMinB = current;
						}
					}

				}
				lastAdded = current;
			}

			if (closestA != null) {
				set.remove(closestA);
				set.remove(closestB);
				set.add(HierarchicalCluster.join(closestA, closestB));
			} else if (flatMinA != null) {
				// Both clusters come out of the TreeSet before they change. Their centers are the
				// sort key, so changing them inside the set would leave the set unable to find or
				// order them.
				set.remove(flatMinA);
				set.remove(flatMinB);
				// pick ONE from B to A
				WizardImageItem item = flatMinB.reduceStart();

				flatMinA.set(flatMinA.mItems, 0, flatMinA.mItems.length, item);

				// just add both to the tree to keep it consistent,
				// but avoid that an empty group is added
				if (flatMinA.mItems.length > 0) {
					set.add(flatMinA);
				}
				if (flatMinB.mItems.length > 0) {
					set.add(flatMinB);
				}

			} else {
				throw new IllegalStateException();
			}
		}

		ArrayList<ClusterInfo> clusters = new ArrayList<>(set.size());
		for (HierarchicalCluster current : set) {
			ClusterInfo clusterInfo = new ClusterInfo();
			clusterInfo.getImages().addAll(Arrays.asList(current.mItems));
			// Each cluster becomes exactly one page, and that page list is the same list object as
			// its images.
			clusterInfo.getItemsPerPageLists().add(clusterInfo.getImages());
			clusters.add(clusterInfo);

		}
		return clusters;

	}
	static class HierarchicalCluster {
		WizardImageItem[] mItems;
		long mMin = Long.MAX_VALUE;
		long mMax = Long.MIN_VALUE;
		long mSpan = 0;
		long mCenter = 0;

		public HierarchicalCluster(WizardImageItem[] init, int begin, int end) {
			super();
			set(init, begin, end);
		}

		public HierarchicalCluster(WizardImageItem[] init, WizardImageItem... more) {
			super();
			set(init, 0, init != null ? init.length : 0, more);
		}

		public void set(WizardImageItem[] init, int begin, int end, WizardImageItem... more) {
			int off = 0;
			// The array and statistics are rebuilt from scratch: init[begin..end) is copied, then
			// more is appended. Example: timestamps 1000, 2000, 4000 give center 2333 (integer
			// mean), min 1000, max 4000, span 3000.
			mCenter = 0;
			mMin = Long.MAX_VALUE;
			mMax = Long.MIN_VALUE;
			if (init != null) {
				mItems = new WizardImageItem[end - begin + more.length];
				for (off = 0; begin < end; begin++, off++) {
					mItems[off] = init[begin];
					// TODO migrate this filter to the element 
					long t = init[begin].getTimestamp();
					mCenter += t;
					mMin = Math.min(mMin, t);
					mMax = Math.max(mMax, t);
				}
			} else {
				mItems = new WizardImageItem[more.length];
			}
			for (int i = 0; i < more.length; i++) {
				mItems[off + i] = more[i];
				long t = more[i].getTimestamp();
				mCenter += t;
				mMin = Math.min(mMin, t);
				mMax = Math.max(mMax, t);
			}
			if (mItems.length > 0) {
				mCenter = mCenter / mItems.length;
			}
			mSpan = mMax - mMin;
		}

		/**
		 * Reduziert den Cluster und liefert dabei den vordersten Eintrag zuück. 
		 * 
		 * @return
		 */
		public WizardImageItem reduceStart() {
			WizardImageItem result = mItems[0];
			set(mItems, 1, mItems.length);
			return result;
		}
		/**
		 * Reduziert den Cluster und liefert dabei den hintersten Eintrag zuück. 
		 * 
		 * @return
		 */
		public WizardImageItem reduceEnd() {
			WizardImageItem result = mItems[mItems.length - 1];
			set(mItems, 0, mItems.length - 1);
			return result;
		}

		/**
		 * The items of a come before the items of b.
		 */
		static HierarchicalCluster join(HierarchicalCluster a, HierarchicalCluster b) {
			return new HierarchicalCluster(a.mItems, b.mItems);
		}

	}
	
	/**
	 @see ClusteringByEquidistantTimeGaps
	 */
	public List<ClusterInfo> computeClusters(int pages, int imagesPerPage, List<WizardImageItem> items)
			throws InterruptedException {
		ClusterInfo lastClusterWithPages = null;
		// The hierarchical variant returns here; everything below applies only to equidistant
		// clustering.
		if (autoGeneratorConfig.eClustering == AutoGeneratorConfig.ClusteringAlgo.CLUSTERING_HIERARCHICAL) {
			return computeClustersHierarchical(pages, imagesPerPage, items);
		}
		ClusteringByEquidistantTimeGaps calculator = new ClusteringByEquidistantTimeGaps(60*1000L);
		// TODO: Call "calculateClusters" each time with all items in that method
		List<ClusterInfo> clusters = calculator.calculateClusters(WizardData.OrderType.DATE, items);

		
		/**
		 * Cluster, die keine eigene Seite bekommen, geben ihre Fotos an den nachfolgenden Cluster weiter. 
		 **/

		int nrPagesUsed = 0;
		int nrNettoPhoto = items.size();
		int nrImagesRemain = nrNettoPhoto;

		final float initialDensity = nrNettoPhoto * 1f / pages;
		float wishedTargetDensity = initialDensity;

		List<WizardImageItem> clustersComing = null;
		for (ClusterInfo cluster : clusters) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			
			if (clustersComing != null) {
				// Photos from preceding clusters that got no page are prepended, which keeps them
				// in time order.
				cluster.getImages().addAll(0, clustersComing);
			}
			nrImagesRemain -= cluster.getImages().size();
			cluster.calculateItemDistribution(wishedTargetDensity, imagesPerPage);
			nrPagesUsed += cluster.getItemsPerPageLists().size();
			if (cluster.getItemsPerPageLists().size() < 1) {
				clustersComing = cluster.getImages();
				// These photos move on to the next cluster, so they count as remaining again.
				nrImagesRemain += cluster.getImages().size();
			} else {
				clustersComing = null;
				lastClusterWithPages = cluster;
			}

			// Remaining photos over remaining pages. Example: 100 photos on 20 pages start at 5;
			// after a cluster of 12 took 2 pages, 88 over 18 gives about 4.89.
			wishedTargetDensity = (nrImagesRemain * 1f / (pages - nrPagesUsed));
		}

		{
			// Rebuilds each cluster's image list from its page lists without duplicates, so the
			// list holds exactly the photos placed. Clusters that passed their photos on end up
			// empty.
			List<List<WizardImageItem>> imagesPerCluster = new ArrayList<>();
			for (ClusterInfo cluster : clusters) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				List<WizardImageItem> clusterImages = new ArrayList<>();
				imagesPerCluster.add(clusterImages);

				for (List<WizardImageItem> pageItems : cluster.getItemsPerPageLists()) {
					for (WizardImageItem item : pageItems) {
						if (clusterImages.contains(item)) {
							continue;
						}
						clusterImages.add(item);
					}
				}
			}
			for (int k = 0; k < imagesPerCluster.size(); k++) {
				clusters.get(k).setImages(imagesPerCluster.get(k));
			}
		}
		Log.d(BookAssistent.class, "Test for " + pages + " / netto photos: " + nrNettoPhoto);
		for (ClusterInfo cluster : clusters) {
			for (List<WizardImageItem> dsPage : cluster.getItemsPerPageLists()) {
				dsPage.isEmpty();
			}
		}
		
		if (clustersComing != null && lastClusterWithPages != null) {
			// the trailing photos without own page are added to the last cluster with pages
			int nrpage = lastClusterWithPages.getItemsPerPageLists().size();
			List<WizardImageItem> mergedItems = new ArrayList<>(lastClusterWithPages.getImages());
			mergedItems.addAll(clustersComing);
			
			ClusterInfo fallBackCluster = lastClusterWithPages;
			fallBackCluster.getItemsPerPageLists().clear();
			fallBackCluster.setImages(mergedItems);
			// The trailing photos are spread over the same number of pages, e.g. 8 images plus 3
			// trailing on 2 pages gives a density of 5.5.
			fallBackCluster.calculateItemDistribution(1f*mergedItems.size()/nrpage, imagesPerPage);
		}
		
		Log.d(BookAssistent.class, "Test for " + pages + " / netto photos: " + nrNettoPhoto);
		for (ClusterInfo cluster : clusters) {
			for (List<WizardImageItem> dsPage : cluster.getItemsPerPageLists()) {
				dsPage.isEmpty();
			}
		}

		// Merges clusters with overfull pages. This empties image lists through
		// utilCalculatioItemDistribution, so the image lists are rebuilt below.
		utilReduceImagesPerPage(clusters, imagesPerPage);

		{
			List<List<WizardImageItem>> imagesPerCluster = new ArrayList<>();
			for (ClusterInfo cluster : clusters) {
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				List<WizardImageItem> clusterImages = new ArrayList<>();
				imagesPerCluster.add(clusterImages);

				for (List<WizardImageItem> pageItems : cluster.getItemsPerPageLists()) {
					for (WizardImageItem item : pageItems) {
						if (clusterImages.contains(item)) {
							continue;
						}
						clusterImages.add(item);
					}
				}
			}
			for (int k = 0; k < imagesPerCluster.size(); k++) {
				clusters.get(k).setImages(imagesPerCluster.get(k));
			}
		}
		Log.d(BookAssistent.class, "Test for " + pages + " / netto photos: " + nrNettoPhoto);
		for (ClusterInfo cluster : clusters) {
			for (List<WizardImageItem> dsPage : cluster.getItemsPerPageLists()) {
				dsPage.isEmpty();
			}
		}

		return clusters;
	}
	/**
	 * Liest das Aufnahmedatum eines Fotos, zuerst aus den gecachten EXIF Daten, ansonsten aus dem Datenstrom. 
	 * 
	 * @return das Datum oder null
	 */
	public static Date readExifDate(DataSourcePool ds, Id id ) {
		try {
			DTO dto = DS.get(ds, id).get();

			Date date = null;
			String dateString;
			Result exif = dto.get(DTTypedExif.class);
			if (exif.isOk()) {
				MetaTags.IExifRead exifRead = (MetaTags.IExifRead) exif.get();
				// The cached EXIF time is formatted back into EXIF text, so both branches go
				// through the same format loop below.
				dateString = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(new Date(exifRead.getDateTimeOriginal()));
			} else {
				Result<MetaTags, DSErr> metaTagsResult = DS.read(ds, id, new ExceptionalFunction<Result<MetaTags, DSErr>, InputStream, IOException>() {
					@Override
					public Result<MetaTags, DSErr> apply(InputStream inputStream) throws IOException {
						return Result.ok(MetaTags.loadFromStream(inputStream));
					}});
				if (metaTagsResult.isOk()) {
					// Stores the freshly read EXIF in the cache; a failure there is only logged.
					UtilBitmap.putExifIntoCache(dto, metaTagsResult.get().toExifRead()).logErr();
					
					dateString = metaTagsResult.get().get("DateTimeOriginal");
					
					if (dateString == null) {
						// DateTime is used only when DateTimeOriginal is absent.
						dateString = metaTagsResult.get().get("DateTime");
					}
				} else {
					dateString = null;
				}
			}
			
			if (dateString != null && !dateString.isEmpty()) {
				for (String f : MetaTags.DATE_FORMATS) {
					try {
						// A new SimpleDateFormat is created per attempt because this runs on the
						// pool threads of getWizardItems, and SimpleDateFormat instances cannot be
						// shared between threads. The first format in DATE_FORMATS that parses
						// wins, so their order matters.
						SimpleDateFormat sdf = new SimpleDateFormat(f);
						date = sdf.parse(dateString);
						return date;
					} catch (ParseException e) {
						// ok, try next
					}
				}
				Log.e(BookAssistent.class, "Unknown date format "+dateString);
			
			}

			return null; // kein datum gefunden

		} catch(Throwable t) {
			// Any failure ends in a null date.
			t.printStackTrace();
		}
		return null;	


	}
	/**
	 * Versucht ein Photo in einen WizardImageItem zu überführen. 
	 * Fehlencode muss wohl mal verbessert werden, denn hier entstehen keine wohldefinierten objekte
	 * @param id
	 * @return
	 */
	private static WizardImageItem convertToWizardImageItem(DataSourcePool dsPool, Id id) {
		try {
			DTO dto = DS.get(dsPool, id).get();

			Result entryType = dto.get(DTEntryType.class);
			
			// Only regular entries become items; any other entry yields null and getWizardItems
			// skips it.
			if (entryType.get() != DTEntryType.EntryType.Regular){
				return null; 
			}
			WizardImageItem objectItem = new WizardImageItem();
			// The image name is the id string. PhotoEntry and getVdoFor parse it back into an Id.
			objectItem.setImageName(id.toString());

			try {
				// Timestamp sources in order: EXIF date, DTLastMod, then the local file's
				// modification time. Without a local file the exception is caught below and the
				// photo is dropped.
				Date exifDate = readExifDate(dsPool, id);
				if (exifDate != null) {
					objectItem.setTimestamp(exifDate.getTime());
				} else {
					// fallback, ToDO: should throw error
					Result lastMod = dto.get(DTLastMod.class);
					if (lastMod.isOk()) {
						objectItem.setTimestamp((Long) lastMod.get());
					}
					else {
						File image = DS.provideLocalFile(dsPool, id);
						if (image == null){
							// TODO this migth be a PROBLEM in android local book (see Stream)
							throw new RuntimeException("This vdo doesnt has OperationLocalFile abstraction, provide new code!");
						}
						objectItem.setTimestamp(image.lastModified());
					}
					
				}
				return objectItem;
			} catch (Exception e) {
				// alter fehler, keine ursache ermittelt => Daten unbrauchbar, oder Bug...
				Log.w(BookAssistent.class, "Vdo cannot be evaluated " + id.toString(), e);
			}
			return null;
		}
		catch(Throwable t){
			Log.w(BookAssistent.class, "Invalid id "+id.toString(), t);
			t.printStackTrace();
			return null;
		}
	}

	private static void utilReduceImagesPerPage(List<ClusterInfo> clusters, int imagesPerPage)
			throws InterruptedException {
		boolean superflousPageDetected = true;
		// One merge per pass, then the scan restarts because the list has shrunk. Each merge
		// removes one cluster, so there are at most size-1 merges.
		while (superflousPageDetected) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			int nrclusters = clusters.size();
			if (nrclusters < 2) {
				// a single cluster has requested more pages? that's an error
				break;
			}

			superflousPageDetected = false;

			for (int i = 0; i < nrclusters; i++) {
				ClusterInfo cluster = clusters.get(i);

				boolean tooManyImages = false;
				for (List<WizardImageItem> itmList : cluster.getItemsPerPageLists()) {
					if (itmList.size() > imagesPerPage) {
						tooManyImages = true;
						break;
					}
				}

				// closes/best neighbour decides with clusters merges
				if (tooManyImages) {
					superflousPageDetected = true;
					// calculate cluster density values
					if (i > 0 && i < nrclusters - 1) {
						// this is the regularcase, an inner cluster, determine the fittiest neighbour
						ClusterInfo before = clusters.get(i - 1);
						// Density is images per page. An inner cluster joins the neighbour with
						// the lower density.
						float densA = before.getImages().size() / (1.0f * before.getItemsPerPageLists().size());
						ClusterInfo next = clusters.get(i + 1);
						float densB = next.getImages().size() / (1.0f * next.getItemsPerPageLists().size());

						if (densA < densB) {
							int totalPages = utilCombineClusters(clusters, i - 1, i);

							ClusterInfo mergedCluster = clusters.get(i - 1);
							utilCalculatioItemDistribution(mergedCluster, totalPages);
						} else {
							// i gehört an nächster stelle
							int totalPages = utilCombineClusters(clusters, i, i + 1);
							ClusterInfo mergedCluster = clusters.get(i);
							utilCalculatioItemDistribution(mergedCluster, totalPages);
						}
					} else if (i == 0) {
						int totalPages = utilCombineClusters(clusters, i, i + 1);

						ClusterInfo mergedCluster = clusters.get(i);
						utilCalculatioItemDistribution(mergedCluster, totalPages);
					}
					else {
						// last cluster: merge with its predecessor
						int totalPages = utilCombineClusters(clusters, i - 1, i);

						ClusterInfo mergedCluster = clusters.get(i - 1);
						utilCalculatioItemDistribution(mergedCluster, totalPages);
					}

					break;
				}
			}

		}
	}

	private static void utilCalculatioItemDistribution(ClusterInfo cluster, int totalPages) throws InterruptedException {
		// itemQueue is the cluster's own image list, and the loop below empties it. Afterwards the
		// photos exist only in the page lists, which is why computeClusters rebuilds getImages()
		// after this runs.
		List<WizardImageItem> itemQueue = cluster.getImages();
		int nrItemsLeft = itemQueue.size();
		LinkedList<List<WizardImageItem>> itemsPerPageLists = cluster.getItemsPerPageLists();
		int pagesCounter = totalPages;
		while (nrItemsLeft > 0 && pagesCounter > 0) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			// Each step rounds the remaining items over the remaining pages. Example: 11 items on
			// 3 pages gives round(3.67)=4, then round(7/2)=4, then 3. With fewer items than pages
			// each page gets one item and the surplus pages are not created.
			int nrPhotoPerOnePages = Math.round(nrItemsLeft * 1f / pagesCounter);
			if (nrPhotoPerOnePages < 1) {
				nrPhotoPerOnePages = 1;
			}
			List<WizardImageItem> page = new ArrayList<>();
			for (int i = 0; i < nrPhotoPerOnePages; i++) {
				page.add(itemQueue.remove(0));
			}
			itemsPerPageLists.add(page);

			nrItemsLeft -= nrPhotoPerOnePages;
			pagesCounter--;

		}
	}

	private static int utilCombineClusters(List<ClusterInfo> clusters, int i, int j) throws InterruptedException {
		ClusterInfo left = clusters.get(i);
		ClusterInfo right = clusters.get(j);

		// The merged cluster keeps the sum of both page counts.
		int totalPages = left.getItemsPerPageLists().size() + right.getItemsPerPageLists().size();

		// join them together and delete right from cluster list
		List<WizardImageItem> mergedItems = new ArrayList<>();
		// Items are collected from the page lists, not from getImages(), left first then right. j
		// must follow i to keep time order.
		for (List<WizardImageItem> items : left.getItemsPerPageLists()) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			mergedItems.addAll(items);
		}

		for (List<WizardImageItem> items : right.getItemsPerPageLists()) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			mergedItems.addAll(items);
		}
		left.setImages(mergedItems);
		left.getItemsPerPageLists().clear();
		// Removing j shifts the later indices; callers read the merged cluster at index i.
		clusters.remove(j);
		return totalPages;
	}


	/**
	 *
	 * Moves image areas that exceed the given inset back towards the cut inset and rescales their image to the
	 * new bounds.
	 *
	 * @param areas only matching the user group is expected
	 * @param local_inset
	 * @param local_insetCut
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public void fixAreasBleedmargin(List<Area> areas, RectF local_inset, RectF local_insetCut) throws IOException, InterruptedException {
		RectF bounds = new RectF();
		for (Area area : areas) {
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			if (area.getType().equals(AreaType.Image)) {
				boolean resize = false;
				area.get(bounds);

				if (bounds.top < local_inset.top) {
					// The shift and the shrink cancel on the far edge, so only the top edge moves,
					// to the cut inset top. Example: top 5, bottom 100, cut top 10 gives ydelta 5;
					// the offset yields 10..105, then bottom returns to 100.
					float ydelta = (local_insetCut.top - bounds.top);
					bounds.offset(0, ydelta);
					bounds.bottom -= ydelta;
					resize = true;
				}
				if (bounds.bottom > local_inset.bottom) {
					// Net effect: the bottom edge moves to local_inset.bottom and the top edge
					// stays where it was.
					float ydelta = (local_inset.bottom - bounds.bottom);
					bounds.offset(0, ydelta);
					bounds.top -= ydelta;
					resize = true;
				}
				if (bounds.left < local_inset.left) {
					// Net effect: the left edge moves to the cut inset left and the right edge
					// stays where it was.
					float xdelta = (local_insetCut.left - bounds.left);
					bounds.offset(xdelta, 0);
					bounds.right -= xdelta;
					resize = true;
				}
				if (bounds.right > local_inset.right) {
					// Net effect: the right edge moves to the cut inset right and the left edge
					// stays where it was.
					float xdelta = (local_insetCut.right - bounds.right);
					bounds.offset(xdelta, 0);
					bounds.left -= xdelta;
					resize = true;
				}

				if (resize) {
					area.set(bounds);

					AreaImage areaImage = area.getAbstraction(AreaImage.class);
					// Rescales to the image's decoded size so the crop fits the new bounds.
					Dimension imageSize = UtilBitmap.decodeInfo(SkiaGraphics.getInstance(), mProjectPool, areaImage.getImage()).get().getSize();
					UtilWDYPPM.scale_cropCenter(imageSize, areaImage);
				}
			}
		}
	}


}
