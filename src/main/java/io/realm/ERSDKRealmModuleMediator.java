/*
 * Dispatches Realm persistence calls for nine model classes to the static methods of each class's
 * proxy type. Every method first works out the model class, taking the superclass when it is given
 * a managed proxy instance. An if/else chain then calls the matching proxy method, and any class
 * outside the nine reaches getMissingProxyClassException. The class set, every dispatch chain, the
 * name table and the schema map all list the same nine classes, so a model added or removed must
 * change in all of them together. newInstance loads a shared object context before it builds a
 * proxy and clears that context afterward.
 */
package io.realm;

import android.util.JsonReader;

import com.obdanex.sdk.ersdk.ERAppletMetadata;
import com.obdanex.sdk.ersdk.ERAppletSuspendStatus;
import com.obdanex.sdk.ersdk.ERBlockMetadata;
import com.obdanex.sdk.ersdk.ERBlockSuspendStatus;
import com.obdanex.sdk.ersdk.ERDeviceSuspendStatus;
import com.obdanex.sdk.ersdk.ERServiceProxyData;
import com.obdanex.sdk.ersdk.core.ERAppletEditModel;
import com.obdanex.sdk.ersdk.core.ERImageData;
import com.obdanex.sdk.ersdk.core.log.ERLogData;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unchecked casts below narrow getClass() and getSuperclass() results to Class<? extends
 * RealmModel> or Class<E>. Those casts hold because each chain only reaches a proxy call after
 * equals has matched one of the nine model classes.
 */
@SuppressWarnings("unchecked")
@RealmModule
class ERSDKRealmModuleMediator extends RealmProxyMediator {
    /**
     * Fixed set of the nine model classes this module handles, returned as-is by getModelClasses.
     * It is built once during class initialisation. Each entry needs a branch in every dispatch
     * chain below, or calls for that class end in getMissingProxyClassException.
     */
    private static final Set modelClasses;

    static {
        // Capacity 9 matches the entry count. HashSet passes it to a HashMap, which rounds it up
        // to a 16-slot table that resizes after 12 entries, so the nine adds never trigger a
        // resize.
        Set set = new HashSet(9);
        set.add(ERLogData.class);
        set.add(ERImageData.class);
        set.add(ERAppletEditModel.class);
        set.add(ERServiceProxyData.class);
        set.add(ERDeviceSuspendStatus.class);
        set.add(ERBlockSuspendStatus.class);
        set.add(ERBlockMetadata.class);
        set.add(ERAppletSuspendStatus.class);
        set.add(ERAppletMetadata.class);
        // The unmodifiable view stops callers of getModelClasses from adding or removing classes
        // in the shared set.
        modelClasses = Collections.unmodifiableSet(set);
    }

    /**
     * Writes one object and returns the long the matching proxy's insert produces. The cache map
     * is passed through untouched, so entries the proxy adds stay visible to whatever the caller
     * does next with the same map.
     */
    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // A managed object is an instance of a proxy subclass, so its superclass is the model. An
        // unmanaged object is the model class itself. For example, a managed ERLogData has a
        // runtime class of com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy, and getSuperclass()
        // yields ERLogData.class. Without this step no equals test below would match.
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Each branch tests exact class equality. A subclass of a model that is not its proxy
        // therefore matches none of them and falls through to the exception. The order of the
        // branches does not affect which one is taken.
        if (clazz.equals(ERLogData.class)) {
            return com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.insert(realm, (ERLogData) object, cache);
        } else if (clazz.equals(ERImageData.class)) {
            return com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.insert(realm, (ERImageData) object, cache);
        } else if (clazz.equals(ERAppletEditModel.class)) {
            return com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.insert(realm, (ERAppletEditModel) object, cache);
        } else if (clazz.equals(ERServiceProxyData.class)) {
            return com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.insert(realm, (ERServiceProxyData) object, cache);
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.insert(realm, (ERDeviceSuspendStatus) object, cache);
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.insert(realm, (ERBlockSuspendStatus) object, cache);
        } else if (clazz.equals(ERBlockMetadata.class)) {
            return com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.insert(realm, (ERBlockMetadata) object, cache);
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.insert(realm, (ERAppletSuspendStatus) object, cache);
        } else if (clazz.equals(ERAppletMetadata.class)) {
            return com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.insert(realm, (ERAppletMetadata) object, cache);
        } else {
            // The helper builds the exception and this line throws it, so the method has no return
            // value for unknown classes.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Same class resolution and routing as the single-object insert above. The only difference is
     * that each branch calls the proxy's insertOrUpdate instead of insert.
     */
    @Override
    public long insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());
        if (clazz.equals(ERLogData.class)) {
            return com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.insertOrUpdate(realm, (ERLogData) obj, cache);
        } else if (clazz.equals(ERImageData.class)) {
            return com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.insertOrUpdate(realm, (ERImageData) obj, cache);
        } else if (clazz.equals(ERAppletEditModel.class)) {
            return com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.insertOrUpdate(realm, (ERAppletEditModel) obj, cache);
        } else if (clazz.equals(ERServiceProxyData.class)) {
            return com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.insertOrUpdate(realm, (ERServiceProxyData) obj, cache);
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.insertOrUpdate(realm, (ERDeviceSuspendStatus) obj, cache);
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.insertOrUpdate(realm, (ERBlockSuspendStatus) obj, cache);
        } else if (clazz.equals(ERBlockMetadata.class)) {
            return com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.insertOrUpdate(realm, (ERBlockMetadata) obj, cache);
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.insertOrUpdate(realm, (ERAppletSuspendStatus) obj, cache);
        } else if (clazz.equals(ERAppletMetadata.class)) {
            return com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.insertOrUpdate(realm, (ERAppletMetadata) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Batch insert that picks the proxy from the first element alone. An empty collection makes no
     * proxy call, and the preallocated cache is simply dropped. With one element, only the
     * single-object call runs. With more, the rest go through the proxy's iterator overload.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        Class<? extends RealmModel> clazz = null;
        // One cache is shared by the first-element call and the iterator call. Anything recorded
        // while writing the first element is therefore still present while the remaining elements
        // are written. Sizing it by objects.size() gives room for one entry per element.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            RealmModel object = iterator.next();
            // Uses the same proxy-to-model class resolution as the single-object methods, but
            // applies it only to the first element.
            clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(ERLogData.class)) {
                com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.insert(realm, (ERLogData) object, cache);
            } else if (clazz.equals(ERImageData.class)) {
                com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.insert(realm, (ERImageData) object, cache);
            } else if (clazz.equals(ERAppletEditModel.class)) {
                com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.insert(realm, (ERAppletEditModel) object, cache);
            } else if (clazz.equals(ERServiceProxyData.class)) {
                com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.insert(realm, (ERServiceProxyData) object, cache);
            } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
                com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.insert(realm, (ERDeviceSuspendStatus) object, cache);
            } else if (clazz.equals(ERBlockSuspendStatus.class)) {
                com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.insert(realm, (ERBlockSuspendStatus) object, cache);
            } else if (clazz.equals(ERBlockMetadata.class)) {
                com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.insert(realm, (ERBlockMetadata) object, cache);
            } else if (clazz.equals(ERAppletSuspendStatus.class)) {
                com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.insert(realm, (ERAppletSuspendStatus) object, cache);
            } else if (clazz.equals(ERAppletMetadata.class)) {
                com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.insert(realm, (ERAppletMetadata) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already consumed the first element, so this test is false for a
            // one-element collection and the second dispatch is skipped.
            if (iterator.hasNext()) {
                // remaining elements
                if (clazz.equals(ERLogData.class)) {
                    // The iterator is passed in its current position, so the proxy sees only the
                    // second and later elements. The routing was chosen from the first element, so
                    // every remaining element goes to this same proxy whatever its own class is.
                    com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERImageData.class)) {
                    com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERAppletEditModel.class)) {
                    com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERServiceProxyData.class)) {
                    com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
                    com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERBlockSuspendStatus.class)) {
                    com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERBlockMetadata.class)) {
                    com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERAppletSuspendStatus.class)) {
                    com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ERAppletMetadata.class)) {
                    com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Batch form of insertOrUpdate with the same structure as the batch insert. Nothing happens
     * for an empty collection. The first element goes through the single-object overload, and the
     * rest go through the iterator overload with the same shared cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        Class<? extends RealmModel> clazz = null;
        // Shared between the two proxy calls below, for the same reason as the cache in the batch
        // insert.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            RealmModel object = iterator.next();
            clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(ERLogData.class)) {
                com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.insertOrUpdate(realm, (ERLogData) object, cache);
            } else if (clazz.equals(ERImageData.class)) {
                com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.insertOrUpdate(realm, (ERImageData) object, cache);
            } else if (clazz.equals(ERAppletEditModel.class)) {
                com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.insertOrUpdate(realm, (ERAppletEditModel) object, cache);
            } else if (clazz.equals(ERServiceProxyData.class)) {
                com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.insertOrUpdate(realm, (ERServiceProxyData) object, cache);
            } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
                com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.insertOrUpdate(realm, (ERDeviceSuspendStatus) object, cache);
            } else if (clazz.equals(ERBlockSuspendStatus.class)) {
                com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.insertOrUpdate(realm, (ERBlockSuspendStatus) object, cache);
            } else if (clazz.equals(ERBlockMetadata.class)) {
                com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.insertOrUpdate(realm, (ERBlockMetadata) object, cache);
            } else if (clazz.equals(ERAppletSuspendStatus.class)) {
                com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.insertOrUpdate(realm, (ERAppletSuspendStatus) object, cache);
            } else if (clazz.equals(ERAppletMetadata.class)) {
                com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.insertOrUpdate(realm, (ERAppletMetadata) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // False when the collection held exactly one element, which leaves the iterator-based
            // call unused.
            if (iterator.hasNext()) {
                // remaining elements
                if (clazz.equals(ERLogData.class)) {
                    com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERImageData.class)) {
                    com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERAppletEditModel.class)) {
                    com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERServiceProxyData.class)) {
                    com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
                    com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERBlockSuspendStatus.class)) {
                    com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERBlockMetadata.class)) {
                    com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERAppletSuspendStatus.class)) {
                    com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ERAppletMetadata.class)) {
                    com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Copies obj into the Realm, or updates it when update is true, and returns the proxy's result
     * typed as E. Before each proxy call it looks up that class's column info in the Realm schema.
     * The update flag, the cache of already-copied objects and the import flags are all passed
     * through unchanged.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // After the cast at the top, a managed input and an unmanaged input of the same model both
        // land in the same branch here.
        if (clazz.equals(ERLogData.class)) {
            //noinspection UnnecessaryLocalVariable
            ERLogData object = (ERLogData) obj;
            // getColumnInfo returns the general ColumnInfo type. The downcast to the proxy's
            // nested column-info class holds as long as the schema's entry for ERLogData is the
            // object createColumnInfo below builds for that class.
            ERLogData realmResult = com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.ERLogDataColumnInfo) realm.getSchema().getColumnInfo(ERLogData.class), object, update, cache, flags);
            // clazz.cast checks the result against E at runtime, so E stays tied to the class that
            // was resolved from obj.
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERImageData.class)) {
            //noinspection UnnecessaryLocalVariable
            ERImageData object = (ERImageData) obj;
            ERImageData realmResult = com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.ERImageDataColumnInfo) realm.getSchema().getColumnInfo(ERImageData.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERAppletEditModel.class)) {
            //noinspection UnnecessaryLocalVariable
            ERAppletEditModel object = (ERAppletEditModel) obj;
            ERAppletEditModel realmResult = com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.ERAppletEditModelColumnInfo) realm.getSchema().getColumnInfo(ERAppletEditModel.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERServiceProxyData.class)) {
            //noinspection UnnecessaryLocalVariable
            ERServiceProxyData object = (ERServiceProxyData) obj;
            ERServiceProxyData realmResult = com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.ERServiceProxyDataColumnInfo) realm.getSchema().getColumnInfo(ERServiceProxyData.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            //noinspection UnnecessaryLocalVariable
            ERDeviceSuspendStatus object = (ERDeviceSuspendStatus) obj;
            ERDeviceSuspendStatus realmResult = com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.ERDeviceSuspendStatusColumnInfo) realm.getSchema().getColumnInfo(ERDeviceSuspendStatus.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            //noinspection UnnecessaryLocalVariable
            ERBlockSuspendStatus object = (ERBlockSuspendStatus) obj;
            ERBlockSuspendStatus realmResult = com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.ERBlockSuspendStatusColumnInfo) realm.getSchema().getColumnInfo(ERBlockSuspendStatus.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERBlockMetadata.class)) {
            //noinspection UnnecessaryLocalVariable
            ERBlockMetadata object = (ERBlockMetadata) obj;
            ERBlockMetadata realmResult = com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.ERBlockMetadataColumnInfo) realm.getSchema().getColumnInfo(ERBlockMetadata.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            //noinspection UnnecessaryLocalVariable
            ERAppletSuspendStatus object = (ERAppletSuspendStatus) obj;
            ERAppletSuspendStatus realmResult = com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.ERAppletSuspendStatusColumnInfo) realm.getSchema().getColumnInfo(ERAppletSuspendStatus.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else if (clazz.equals(ERAppletMetadata.class)) {
            //noinspection UnnecessaryLocalVariable
            ERAppletMetadata object = (ERAppletMetadata) obj;
            ERAppletMetadata realmResult = com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.copyOrUpdate(realm, (com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.ERAppletMetadataColumnInfo) realm.getSchema().getColumnInfo(ERAppletMetadata.class), object, update, cache, flags);
            return clazz.cast(realmResult);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the column info for one model class from the native schema description by delegating
     * to that class's proxy. checkClass runs before any branch is tried. The object returned here
     * is the one copyOrUpdate later downcasts to the proxy-specific type.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs the base-class check on clazz before the equals chain is reached.
        checkClass(clazz);

        if (clazz.equals(ERLogData.class)) {
            return com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERImageData.class)) {
            return com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERAppletEditModel.class)) {
            return com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERServiceProxyData.class)) {
            return com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERBlockMetadata.class)) {
            return com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            return com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ERAppletMetadata.class)) {
            return com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.createColumnInfo(schemaInfo);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces an unmanaged copy of a managed object, limited to maxDepth levels. Every branch
     * starts the proxy at depth 0, so maxDepth counts from the object passed in. The cache is
     * handed to the proxy unchanged.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because realmObject is a managed proxy
        // whose superclass is the original model type
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(ERLogData.class)) {
            //noinspection UnnecessaryLocalVariable
            ERLogData result = (ERLogData) com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.createDetachedCopy((ERLogData) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERImageData.class)) {
            //noinspection UnnecessaryLocalVariable
            ERImageData result = (ERImageData) com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.createDetachedCopy((ERImageData) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERAppletEditModel.class)) {
            //noinspection UnnecessaryLocalVariable
            ERAppletEditModel result = (ERAppletEditModel) com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.createDetachedCopy((ERAppletEditModel) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERServiceProxyData.class)) {
            //noinspection UnnecessaryLocalVariable
            ERServiceProxyData result = (ERServiceProxyData) com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.createDetachedCopy((ERServiceProxyData) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            //noinspection UnnecessaryLocalVariable
            ERDeviceSuspendStatus result = (ERDeviceSuspendStatus) com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.createDetachedCopy((ERDeviceSuspendStatus) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            //noinspection UnnecessaryLocalVariable
            ERBlockSuspendStatus result = (ERBlockSuspendStatus) com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.createDetachedCopy((ERBlockSuspendStatus) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERBlockMetadata.class)) {
            //noinspection UnnecessaryLocalVariable
            ERBlockMetadata result = (ERBlockMetadata) com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.createDetachedCopy((ERBlockMetadata) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            //noinspection UnnecessaryLocalVariable
            ERAppletSuspendStatus result = (ERAppletSuspendStatus) com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.createDetachedCopy((ERAppletSuspendStatus) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else if (clazz.equals(ERAppletMetadata.class)) {
            //noinspection UnnecessaryLocalVariable
            ERAppletMetadata result = (ERAppletMetadata) com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.createDetachedCopy((ERAppletMetadata) realmObject, 0, maxDepth, cache);
            return clazz.cast(result);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates an object of type clazz from a JSONObject, or updates one when update is true, by
     * handing json and the flag to the matching proxy. A JSONException raised while reading fields
     * propagates to the caller. The proxy's result is cast to E.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Runs the base-class check on clazz before any proxy method is called.
        checkClass(clazz);

        if (clazz.equals(ERLogData.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERImageData.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERAppletEditModel.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERServiceProxyData.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERBlockMetadata.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ERAppletMetadata.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates an object from a streaming Android JsonReader. There is no update flag on this path,
     * so every branch uses the proxy's create-only stream method. An IOException from the reader
     * propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Runs the base-class check on clazz before any proxy method is called.
        checkClass(clazz);

        if (clazz.equals(ERLogData.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERImageData.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERAppletEditModel.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERServiceProxyData.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERBlockMetadata.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ERAppletMetadata.class)) {
            return clazz.cast(com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a simple class name back to its model class using exact, case-sensitive string matches
     * with no package prefix. For example, "ERBlockMetadata" returns ERBlockMetadata.class, while
     * "erblockmetadata" reaches the exception. These strings must stay identical to the ones
     * getSimpleClassNameImpl returns, because the two methods are inverses.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        // Runs the base-class check on the name before it is compared with the nine known names.
        checkClassName(className);

        if (className.equals("ERLogData")) {
            return ERLogData.class;
        } else if (className.equals("ERImageData")) {
            return ERImageData.class;
        } else if (className.equals("ERAppletEditModel")) {
            return ERAppletEditModel.class;
        } else if (className.equals("ERServiceProxyData")) {
            return ERServiceProxyData.class;
        } else if (className.equals("ERDeviceSuspendStatus")) {
            return ERDeviceSuspendStatus.class;
        } else if (className.equals("ERBlockSuspendStatus")) {
            return ERBlockSuspendStatus.class;
        } else if (className.equals("ERBlockMetadata")) {
            return ERBlockMetadata.class;
        } else if (className.equals("ERAppletSuspendStatus")) {
            return ERAppletSuspendStatus.class;
        } else if (className.equals("ERAppletMetadata")) {
            return ERAppletMetadata.class;
        } else {
            // This is the String overload of the exception helper, used because no Class object
            // exists for an unknown name.
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Returns a new map on every call, pairing each of the nine model classes with the expected
     * object schema its proxy reports. Callers receive a mutable HashMap that is not shared with
     * this class. An initial capacity of 9 again fits all entries without a resize.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(9);
        map.put(ERLogData.class, com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERImageData.class, com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERAppletEditModel.class, com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERServiceProxyData.class, com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERDeviceSuspendStatus.class, com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERBlockSuspendStatus.class, com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERBlockMetadata.class, com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERAppletSuspendStatus.class, com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy.getExpectedObjectSchemaInfo());
        map.put(ERAppletMetadata.class, com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy.getExpectedObjectSchemaInfo());
        return map;
    }

    /**
     * Returns the shared unmodifiable set directly rather than a copy.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return modelClasses;
    }

    /**
     * Inverse of getClazzImpl: it returns the simple name for each model class, such as
     * "ERImageData" for ERImageData.class. Keep both tables in step when adding or renaming a
     * model.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Runs the base-class check on clazz before the name lookup.
        checkClass(clazz);

        if (clazz.equals(ERLogData.class)) {
            return "ERLogData";
        } else if (clazz.equals(ERImageData.class)) {
            return "ERImageData";
        } else if (clazz.equals(ERAppletEditModel.class)) {
            return "ERAppletEditModel";
        } else if (clazz.equals(ERServiceProxyData.class)) {
            return "ERServiceProxyData";
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            return "ERDeviceSuspendStatus";
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            return "ERBlockSuspendStatus";
        } else if (clazz.equals(ERBlockMetadata.class)) {
            return "ERBlockMetadata";
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            return "ERAppletSuspendStatus";
        } else if (clazz.equals(ERAppletMetadata.class)) {
            return "ERAppletMetadata";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Seven of the nine classes count as having a primary key, while ERLogData and
     * ERServiceProxyData are left out and yield false. Because isAssignableFrom is used, a proxy
     * subclass such as com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy also returns true. An
     * unknown class returns false here instead of throwing, unlike the other lookups.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        return ERImageData.class.isAssignableFrom(clazz) ||
        ERAppletEditModel.class.isAssignableFrom(clazz) ||
        ERDeviceSuspendStatus.class.isAssignableFrom(clazz) ||
        ERBlockSuspendStatus.class.isAssignableFrom(clazz) ||
        ERBlockMetadata.class.isAssignableFrom(clazz) ||
        ERAppletSuspendStatus.class.isAssignableFrom(clazz) ||
        ERAppletMetadata.class.isAssignableFrom(clazz);
    }

    /**
     * All nine classes are reported as not embedded, and any other class throws. This matches
     * updateEmbeddedObject, which rejects every known class.
     */
    @Override
    public boolean isEmbedded(Class<? extends RealmModel> clazz) {
        if (clazz.equals(ERLogData.class)) {
            return false;
        } else if (clazz.equals(ERImageData.class)) {
            return false;
        } else if (clazz.equals(ERAppletEditModel.class)) {
            return false;
        } else if (clazz.equals(ERServiceProxyData.class)) {
            return false;
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            return false;
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            return false;
        } else if (clazz.equals(ERBlockMetadata.class)) {
            return false;
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            return false;
        } else if (clazz.equals(ERAppletMetadata.class)) {
            return false;
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a proxy bound to an existing row. Before construction it loads baseRealm, row,
     * columnInfo, acceptDefaultValue and excludeFields into the shared object context. That puts
     * the values in place before the proxy constructor runs. baseRealm is typed Object and cast to
     * BaseRealm, so any other type fails with a ClassCastException inside the try.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched before the try, so the finally block always has a non-null
        // reference to clear.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // The check sits inside the try, after set, so the finally block clears the context
            // even when the check throws.
            checkClass(clazz);

            if (clazz.equals(ERLogData.class)) {
                // Each proxy is built with its no-argument constructor. Row and column data reach
                // it only through the context that was loaded above.
                return clazz.cast(new com_obdanex_sdk_ersdk_core_log_ERLogDataRealmProxy());
            } else if (clazz.equals(ERImageData.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_core_ERImageDataRealmProxy());
            } else if (clazz.equals(ERAppletEditModel.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_core_ERAppletEditModelRealmProxy());
            } else if (clazz.equals(ERServiceProxyData.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_ERServiceProxyDataRealmProxy());
            } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_ERDeviceSuspendStatusRealmProxy());
            } else if (clazz.equals(ERBlockSuspendStatus.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_ERBlockSuspendStatusRealmProxy());
            } else if (clazz.equals(ERBlockMetadata.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_ERBlockMetadataRealmProxy());
            } else if (clazz.equals(ERAppletSuspendStatus.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_ERAppletSuspendStatusRealmProxy());
            } else if (clazz.equals(ERAppletMetadata.class)) {
                return clazz.cast(new com_obdanex_sdk_ersdk_ERAppletMetadataRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing runs on success, on an unknown class and on any exception thrown during
            // construction. Without it, values for one row could remain in the context for the
            // next newInstance call.
            objectContext.clear();
        }
    }

    /**
     * Reports true for every model class; the method takes no argument to decide otherwise.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }

    /**
     * None of the nine classes is embedded, so every known class throws the not-embedded exception
     * with its fully qualified name, and an unknown class throws the missing-proxy exception. The
     * method never returns normally. It reads the class from managedObject's superclass, so
     * managedObject is expected to be a managed proxy. unmanagedObject, cache and flags are never
     * read.
     */
    @Override
    public void updateEmbeddedObject(Realm realm, RealmModel unmanagedObject, RealmModel managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) managedObject.getClass().getSuperclass();

        if (clazz.equals(ERLogData.class)) {
            // The string passed here is the full package-qualified class name, not the simple name
            // that getSimpleClassNameImpl returns.
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.core.log.ERLogData");
        } else if (clazz.equals(ERImageData.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.core.ERImageData");
        } else if (clazz.equals(ERAppletEditModel.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.core.ERAppletEditModel");
        } else if (clazz.equals(ERServiceProxyData.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.ERServiceProxyData");
        } else if (clazz.equals(ERDeviceSuspendStatus.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.ERDeviceSuspendStatus");
        } else if (clazz.equals(ERBlockSuspendStatus.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.ERBlockSuspendStatus");
        } else if (clazz.equals(ERBlockMetadata.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.ERBlockMetadata");
        } else if (clazz.equals(ERAppletSuspendStatus.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.ERAppletSuspendStatus");
        } else if (clazz.equals(ERAppletMetadata.class)) {
            throw getNotEmbeddedClassException("com.obdanex.sdk.ersdk.ERAppletMetadata");
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }
}
