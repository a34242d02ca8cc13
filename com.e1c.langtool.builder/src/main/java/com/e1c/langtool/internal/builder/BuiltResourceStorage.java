/*
 * Keeps, for one project, a persistent set of built resources plus a single pending clean action
 * in a MapDB file under the plugin's state location. activate opens that file and reopens or
 * creates a hash set and an atomic variable, both using ResourceSerializer. deactivate closes the
 * file and nulls the handles. Every Collection method and clean-action accessor first calls
 * checkActivated, so activate must run before any of them.
 */
package com.e1c.langtool.internal.builder;

import com.e1c.langtool.builder.ActionType;
import com.e1c.langtool.builder.BuiltResource;
import com.e1c.langtool.internal.builder.plugin.BuilderPlugin;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.mapdb.Atomic;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Serializer;

/**
 * Хранение встроенных ресурсов в файле DB.
 * 
 */
public class BuiltResourceStorage implements IBuiltResourceStorage {
    /**
     * Writes each resource as its path in modified UTF-8 followed by the ordinal of its action
     * type, and reads them back in that order. Because the ordinal is stored, reordering
     * ActionType constants changes what existing files decode to.
     */
    private static final class ResourceSerializer implements Serializer<BuiltResource>, Serializable {
        /**
         * serialVersionUID.
         */
        private static final long serialVersionUID = 5893912419583686008L;

        public int fixedSize() {
            return 0;
        }

        @Override
        public void serialize(DataOutput out, BuiltResource res)
            throws IOException
        {
            // A null resource writes no bytes, which deserialize sees as zero available bytes and
            // turns back into null.
            if (res != null) {
                out.writeUTF(res.getPath());
                out.writeInt(res.getType().ordinal());
            }
        }

        @Override
        public BuiltResource deserialize(DataInput in, int available)
            throws IOException
        {
            if (available == 0) {
                return null;
            }

            // path
            String path = in.readUTF();

            // type
            int actionTypeOrdinal = in.readInt();
            // A stored ordinal outside the current ActionType range throws
            // ArrayIndexOutOfBoundsException.
            ActionType type = ActionType.values()[actionTypeOrdinal];

            return new BuiltResource(path, type);
        }
    }

    /**
     * Sentinel meaning "no clean action": the variable is created holding it, removeCleanAction
     * writes it back, and getCleanAction reports it as an empty Optional.
     */
    private static final BuiltResource EMPTY_BUILT_RESOURCE = new BuiltResource("", ActionType.ADDED); //$NON-NLS-1$

    private static final String DB_FILE_NAME = "built_resources.db"; //$NON-NLS-1$
    /**
     * Key under which the set is kept in the file; changing it makes activate create a new empty
     * set instead of reopening stored entries.
     */
    private static final String SET_NAME = "buit_resources"; //$NON-NLS-1$
    private static final String CLEAN_ACTION_NAME = "cleanAction"; //$NON-NLS-1$
    private static final int CACHE_SIZE = 300;

    private final IProject project;

    /**
     * db, set and cleanAction are null until activate runs and are reset to null by deactivate.
     */
    private DB db;

    private Set<BuiltResource> set;

    private Atomic.Var<BuiltResource> cleanAction;

    /**
     * Constructor.
     * 
     * @param project project
     */
    public BuiltResourceStorage(IProject project) {
        this.project = project;
    }

    @Override
    public void activate() {
        // Opens the file only when there is no open database, so repeated activate calls keep the
        // same handles.
        if (this.db == null || this.db.isClosed()) {
            // Points the thread's context class loader at the loader of ResourceSerializer, so the
            // database library can load that class.
            Thread.currentThread().setContextClassLoader(ResourceSerializer.class.getClassLoader());
            File file = getStorageFile();
            // closeOnJvmShutdown closes the file on exit even if deactivate is never called.
            this.db = DBMaker.newFileDB(file).closeOnJvmShutdown().transactionDisable().cacheLRUEnable()
                .cacheSize(CACHE_SIZE).make();
            // makeOrGet reopens the set stored in an existing file or creates it in a new one.
            this.set = this.db.createHashSet(SET_NAME).serializer(new ResourceSerializer()).makeOrGet();
            this.cleanAction = this.db.get(CLEAN_ACTION_NAME);
            // The lookup returns null when the file holds no record under this name, as on first
            // use; the variable is then created holding the sentinel.
            if (this.cleanAction == null) {
                this.cleanAction = this.db.createAtomicVar(CLEAN_ACTION_NAME, EMPTY_BUILT_RESOURCE,
                    new ResourceSerializer());
            }
        }
    }

    /**
     * Also runs on a closed or never-opened database; it still clears all three fields, so
     * isActivated returns false afterwards.
     */
    @Override
    public synchronized void deactivate() {
        if (this.db != null && !this.db.isClosed()) {
            this.db.close();
        }
        this.db = null;
        this.set = null;
        this.cleanAction = null;
    }

    @Override
    public void commit() {
        db.commit();
    }

    @Override
    public boolean isActivated() {
        // Requires all three handles, while checkActivated does not look at cleanAction.
        if (this.db != null && !this.db.isClosed() && this.set != null && this.cleanAction != null) {
            return true;
        }
        return false;
    }

    @Override
    public int size() {
        checkActivated();
        return this.set.size();
    }

    @Override
    public boolean isEmpty() {
        checkActivated();
        return this.set.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        checkActivated();
        return this.set.contains(o);
    }

    @Override
    public Iterator<BuiltResource> iterator() {
        checkActivated();
        return this.set.iterator();
    }

    @Override
    public Object[] toArray() {
        checkActivated();
        return this.set.toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        checkActivated();
        return this.set.toArray(a);
    }

    @Override
    public boolean add(BuiltResource e) {
        checkActivated();
        return this.set.add(e);
    }

    @Override
    public boolean remove(Object o) {
        checkActivated();
        return this.set.remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        checkActivated();
        return this.set.containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends BuiltResource> c) {
        checkActivated();
        return this.set.addAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        checkActivated();
        return this.set.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        checkActivated();
        return this.set.retainAll(c);
    }

    @Override
    public void clear() {
        checkActivated();
        this.set.clear();
    }

    @Override
    public Optional<BuiltResource> getCleanAction() {
        checkActivated();
        BuiltResource resource = this.cleanAction.get();
        // The sentinel counts as absent, and ofNullable turns a stored null into an empty Optional
        // as well.
        if (EMPTY_BUILT_RESOURCE.equals(resource)) {
            return Optional.empty();
        }
        return Optional.ofNullable(resource);
    }

    @Override
    public void setDefaultCleanAction() {
        checkActivated();
        // Targets the whole project: for a project named Demo the path is "/Demo" and the type is
        // CLEANED.
        this.cleanAction.set(new BuiltResource(this.project.getFullPath().toString(), ActionType.CLEANED));
    }

    @Override
    public void setCleanAction(BuiltResource resource) {
        checkActivated();
        // Only the CLEANED type is rejected; a null resource passes this check and is stored as
        // null.
        if (resource != null && resource.getType() == ActionType.CLEANED) {
            throw new IllegalArgumentException("The given built resource has invalid action type."); //$NON-NLS-1$
        }
        this.cleanAction.set(resource);
    }

    @Override
    public void removeCleanAction() {
        checkActivated();
        this.cleanAction.set(EMPTY_BUILT_RESOURCE);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on the backing set, matching equals, so the project does not take
        // part.
        result = prime * result + ((this.set == null) ? 0 : this.set.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BuiltResourceStorage other = (BuiltResourceStorage)obj;
        if (this.set == null) {
            if (other.set != null) {
                return false;
            }
        } else if (!this.set.equals(other.set)) {
            return false;
        }
        return true;
    }

    private void checkActivated() {
        if (this.db != null && !this.db.isClosed() && this.set != null) {
            return;
        }
        throw new IllegalStateException("Storage is not activated before access"); //$NON-NLS-1$
    }

    private File getStorageFile() {
        // For project Demo the file is <state location>/Demo/built_resources.db; mkdirs creates
        // the project folder when missing and its result is not checked.
        IPath path = Platform.getStateLocation(BuilderPlugin.getDefault().getBundle());
        path = path.append(this.project.getName());
        path.toFile().mkdirs();
        return path.append(DB_FILE_NAME).toFile();
    }
}
