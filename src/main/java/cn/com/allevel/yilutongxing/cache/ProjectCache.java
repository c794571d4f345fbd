/*
 * Keeps one process-wide cache of Project objects keyed by id, where the first object stored for
 * an id is kept and later ones for that id are ignored.
 */
package cn.com.allevel.yilutongxing.cache;

import cn.com.allevel.yilutongxing.model.jsonModel.Project;

import java.util.List;

/**
 * 使用LongSparseArray来缓存
 *
 */
public class ProjectCache extends LongKeyCache<Project> {

    private static ProjectCache instance;

    /**
     * The instance is created on the first call and returned by every later call.
     */
    public static ProjectCache getInstance() {
        if (instance == null) {
            instance = new ProjectCache();
        }
        return instance;
    }

    public void addIfAbsent(long id, Project p) {
        // Absence is judged by a null lookup, so a null Project stored for an id leaves that id
        // open to a later add.
        if (this.get(id) == null) {
            this.put(id, p);
        }
    }

    public void addAll(List<Project> ps) {
        // A null list adds nothing.
        if (ps != null) {
            for (Project p : ps) {
                this.addIfAbsent(p.getId(), p);
            }
        }
    }
}
