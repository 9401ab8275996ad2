package de.brilaro.cewe.cewefotowelt.ui.task.editor.enginetasks.edit;

import de.brilaro.cewe.wdyppm.v1.GroupId;
import de.brilaro.cewe.wdyppm.v1.PlaneType;

/**
 * One step of a template or background that is applied to several pages: the double page (group)
 * and the side of it (plane) that gets it.
 */
class ToApply {
	final GroupId group;
	final PlaneType plane;

	ToApply(GroupId group, PlaneType plane) {
		this.group = group;
		this.plane = plane;
	}
}
