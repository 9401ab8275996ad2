/*
 * XML-serializable event box document that adds one design attribute to the base ProjectDocument
 * and includes it in copying, hashing, equality and dependency gathering. Access to the design is
 * synchronized on the document, and the copy constructor copies the base fields and the design
 * while holding the source's lock.
 */
package de.brilaro.cewe.event_box;

import de.brilaro.cewe.wdyppm.v1.DTDependencies;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.core.lang.HashCalculator;
import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.util.Objects;

@Root(name = "EventBox")
public class ProjectDocumentEventBox extends ProjectDocument {

	@Attribute
	private String mDesign;
	public ProjectDocumentEventBox() {

	}

	public ProjectDocumentEventBox(ProjectDocumentEventBox pd) {
		synchronized (pd) {
			ProjectDocument.createCopyInternal(pd, this);
			mDesign = pd.mDesign;
		}
	}

	public synchronized String getDesign() {
		return mDesign;
	}

	public synchronized void setDesign(String design) {
		this.mDesign = design;
	}

	@Override
	public synchronized void hash(HashCalculator hashCalculator) {
		super.hash(hashCalculator);
		hashCalculator.update(mDesign);
	}

	@Override
	public synchronized int hashCode() {
		// A null design contributes the constant 13, so a document with no design hashes to
		// super.hashCode() ^ 13.
		return super.hashCode() ^ (mDesign != null ? mDesign.hashCode() : 13);
	}

	@Override
	public boolean equals(Object o) {
		// Each document is read under its own lock only, so no thread holds one document while waiting for the other.
		return super.equals(o) && o instanceof ProjectDocumentEventBox && Objects.equals(getDesign(), ((ProjectDocumentEventBox) o).getDesign());
	}

	public static ProjectDocumentEventBox createCopy(ProjectDocumentEventBox pd) {
		return new ProjectDocumentEventBox(pd);
	}

	@Override
	public synchronized void gatherDependencies(DTDependencies.CCWDependencies d) {
		super.gatherDependencies(d);
		// Only a design that is set is recorded as a dependency.
		if (mDesign != null) {
			d.addDesigns(mDesign);
		}
	}

}
