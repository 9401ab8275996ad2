/*
 * Binds the event box project kind to its model, stored as XML in project.ppm inside a data source
 * transaction. parseModel and saveModel read and write that file through XMLUnmarshaller and
 * XMLMarshaller; saving also writes the article index when the model names an article, and an
 * absent model deletes the file. Order export uses the OrderTxT converter and producer, and
 * getAbstraction exposes the model as EventBoxOrderTxt.
 */
package de.brilaro.cewe.event_box;

import de.brilaro.cewe.cart.XTCIConverter;
import de.brilaro.cewe.cart.XTCIPostprocessor;
import de.brilaro.cewe.cart.XTCIProducer;
import de.brilaro.cewe.ordertxt.OrderTxTConverter;
import de.brilaro.cewe.ordertxt.OrderTxTProducer;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTArticles;
import de.brilaro.core.text.UtilText;
import de.brilaro.projectmanager.Migration;
import de.brilaro.xml.serializer.reflection.XMLHelper;
import de.brilaro.xml.serializer.reflection.XMLMarshaller;
import de.brilaro.xml.serializer.reflection.XMLUnmarshaller;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.Path;

/**
 * Model representation of the PPM file.
 */
public class CWProjectEventBox extends CWProjectPPM<ProjectDocumentEventBox> {

	public static final String ID = "cweventbox";
	final static Path ppmPath = Path.create("project.ppm");


	@Override
	public Class<ProjectDocumentEventBox> getProjectModelType() {
		return ProjectDocumentEventBox.class;
	}

	@Override
	protected List<Migration> getProjectMigrations() {
		// A new empty list on each call: this kind has no model migrations.
		return new ArrayList<Migration>();
	}

	/**
	 * Reads the model from the PPM file inside the datasource.
	 */
	@Override
	protected Optional<ProjectDocumentEventBox> parseModel(DataSourceTransaction trx) {
		if (!DS.exists(trx,ppmPath).get()){// no model if the project file does not exist
			return Optional.none();
		}
		// Parse failures inside the reader lambda are turned into a DSErr through DSErr.auto
		// instead of escaping; the outer get() then unwraps the read result.
		return Optional.some(DS.read(trx, ppmPath, stream -> {
			try {
				return Result.ok(
				new XMLUnmarshaller().unmarshal(
				XMLHelper.load(stream, false)
						.getDocumentElement(),ProjectDocumentEventBox.class));
			} catch (Exception e) {
				return Result.err(DSErr.auto(e));
			}
		}).get());
	}

	/**
	 * Writes the model to the PPM file inside the datasource, or deletes the file if there is no model.
	 */
	@Override
	protected Result<None, DSErr> saveModel(Optional<ProjectDocumentEventBox> m,
	                                    DataSourceTransaction trx) {
		if (m.isPresent()){
			try {
				return DS.write(trx, ppmPath, stream -> {

					try {
						// The article index is written before the XML, in the same transaction; it
						// takes the article id from getModel() and, through getDTArticles, the
						// first entry of getArticleIds().
						if (!UtilText.isBlank(getModel().get().getArticleId())) {
							CWProjectIndex.writeProjectArticles(trx, getDTArticles());
						}

						Document xml = XMLHelper.createDocument("EventBox");
						Element docEle = xml.getDocumentElement();
						new XMLMarshaller().marshal(docEle, m.get());
						XMLHelper.transform(xml, stream);
						return Result.none();

					} catch (Exception e) {
						return Result.err(DSErr.auto(e));
					}
				});
			} catch (Exception e) {
				// Catches exceptions thrown by DS.write itself, so failures raised there also
				// reach the caller as a DSErr.
				return Result.err(DSErr.auto(e));
			}
		}else{
			// No model means the PPM file is removed instead of written.
			DS.delete(trx, ppmPath).assertOk();
			return Result.none();
		}
	}

	@Override
	public XTCIConverter createXTCIConverter() {
		return new OrderTxTConverter();
	}

	@Override
	public XTCIProducer createXTCIProducer() {
		return new OrderTxTProducer();
	}

	@Override
	public XTCIPostprocessor createXTCIPostprocessor() {
		return null;
	}


	@Override
	public <E> Optional<E> getAbstraction(Class<E> type) {
		// abstractions simply wrap the getModel() value.
		if (type.isAssignableFrom(EventBoxOrderTxt.class)) {
			return Optional.some((E) new EventBoxOrderTxt(getModel().get()));
		}
		return Optional.none();
	}


	@Override
	public String getProjectModelKind() {
		return ID;
	}

	@Override
	public List<Integer> getArticleIds() {
		ArrayList<Integer> articleIds = new ArrayList<Integer>();
		if (getModel().isPresent()) {
			// The list holds at most one id: empty without a model, otherwise the model's single
			// article id.
			articleIds.add(getModel().get().getArticleIdAsInt());
		}
		return articleIds;
	}

	protected DTArticles getDTArticles() {
		// Requires a present model: with none, getArticleIds() is empty and get(0) throws
		// IndexOutOfBoundsException. An id of 12345 is passed on as the string "12345".
		return new DTArticles(DTArticles.CWArticles.create("" + getArticleIds()
				.get(0)));
	}


}
