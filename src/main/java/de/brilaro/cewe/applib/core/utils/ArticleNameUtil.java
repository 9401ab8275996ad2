package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.AbsCWMWorkspace;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.module.CWMResources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Lang;
import std.Result;
import std.datasource.DSErr;

/**
 * Names the products of the projects of an order, for the progress of the order's transfer: the
 * name of a project's (first) article. Each project is looked up once.
 */
public class ArticleNameUtil {

    private final Context mContext;
    private final Map<String, String> mNames = new HashMap<>();

    public ArticleNameUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @return the article name of the project; "" when the project or its article is unknown
     */
    @SuppressWarnings("rawtypes")
    public synchronized String getArticleName(String projectId) {
        if (projectId == null) {
            return "";
        }
        final String known = mNames.get(projectId);
        if (known != null) {
            return known;
        }
        String name = "";
        final AbsApplicationCewe app = AbsApplicationCewe.getInstance(mContext);
        final Result<CWProject, DSErr> project = app.getCEWEModuleManager().getModule(AbsCWMWorkspace.class)
                .getWorkspace().load(projectId);
        if (project.isOk()) {
            try {
                final List<Integer> articles = project.get().getArticleIds();
                if (!articles.isEmpty()) {
                    name = app.getCEWEModuleManager().getModule(CWMResources.class).getFactory()
                            .getArticleProvider().getName(articles.get(0));
                }
            } finally {
                Lang.destroy(project.get());
            }
        } else {
            LoggerFactory.getLogger(ArticleNameUtil.class).warn("cannot load project {}: {}", projectId, project.getErr());
        }
        if (name == null) {
            name = "";
        }
        mNames.put(projectId, name);
        return name;
    }
}
