/*
 * Collects stateless static helpers used across the app: small collection and exception utilities,
 * integer geometry on android.graphics.Point and on Point2 view coordinates, and converters that
 * copy stored entities into the ElementFolder, Annotation, Point2, Sheet, SheetFolder, Row,
 * SyncRecord and AddressData models. Profile and project groups convert recursively, with each
 * group delegating its children to the per-item converters. Cached preview images live in the
 * app's files directory under names built by getCachedImageFile, and the copy and delete helpers
 * read the context from GarnotoApplication.appContext. The EditText parsers share one contract:
 * empty input throws StorageException, and a value out of range sets an error on the field and
 * throws NetworkException. The RecyclerView helpers turn the first and last visible children into
 * scrollbar offset, range and extent values.
 */
package app.garnoto.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.TooltipCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import app.data.AddressData;
import app.data.Annotation;
import app.data.ElementFolder;
import app.data.Point2;
import app.data.Row;
import app.data.Sheet;
import app.data.SheetFolder;
import app.data.SyncRecord;
import app.error.NetworkException;
import app.error.StorageException;
import app.export.DialogDismissListener;
import app.export.ProfileChainComparator;
import app.export.ProfileComparator;
import app.export.ProjectChainComparator;
import app.export.ProjectComparator;
import app.export.ReversedProfileComparator;
import app.export.ReversedProjectComparator;
import app.export.TokenType;
import app.garnoto.labels.ElementView;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.Address;
import ch.obralix.garnoto.entities.Profile;
import ch.obralix.garnoto.entities.ProfileElement;
import ch.obralix.garnoto.entities.ProfileGroup;
import ch.obralix.garnoto.entities.Project;
import ch.obralix.garnoto.entities.ProjectGroup;
import ch.obralix.garnoto.entities.ProjectItem;
import ch.obralix.garnoto.entities.Settings;
import ch.obralix.garnoto.fragments.R;

import com.bugsnag.android.JsonStream;
import com.bugsnag.android.Logger;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

import kotlin.ExceptionsKt;
import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KClass;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * General helper functions
 */
public final class GarnotoHelpers {

    /**
     * Returns the only element and fails otherwise: an empty array throws NoSuchElementException
     * and two or more elements throw IllegalArgumentException, so the caller can tell the two
     * failures apart.
     */
    public static final char single(char[] arr) {
        int length = arr.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        } else if (length == 1) {
            return arr[0];
        }
        else {
            throw new IllegalArgumentException("Array has more than one element.");
        }
    }
    
    /**
     * Adds every element of elements to the target and returns true if at least one add changed
     * it; with a set target, adding only duplicates returns false.
     */
    public static final <T> boolean addAllFrom(Collection<? super T> addAllFrom, Iterable<? extends T> elements) {
        // A Collection source goes through a single addAll call, which can size or copy in bulk;
        // other iterables are walked one add at a time.
        if (elements instanceof Collection) {
            return addAllFrom.addAll((Collection)elements);
        }

        boolean result = false;

        for (T value : elements) {
            if (addAllFrom.add(value)) {
                result = true;
            }
        }

        return result;
    }
    
    /**
     * Gives the exact size for a Collection and defaultSize for any other Iterable, whose size is
     * not known without iterating it; it is meant only as a capacity hint.
     */
    public static final <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection)iterable).size() : defaultSize;
    }
    
    /**
     * Wraps one element, null included, in an immutable one-element list; add or remove throws
     * UnsupportedOperationException.
     */
    public static final <T> List<T> singletonListOf(T element) {
        List list = Collections.singletonList(element);
        return list;
    }

    /**
     * Wraps one element in an immutable one-element set.
     */
    public static final <T> Set<T> singletonSetOf(T element) {
        Set set = Collections.singleton(element);
        return set;
    }
    
    /**
     * Turns an expected element count into a hash table capacity that holds that many entries
     * below a 0.75 load factor; negative sizes are returned unchanged.
     */
    public static final int tableCapacityFor(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                // Sizes 0, 1 and 2 simply get one extra slot, so 2 gives 3.
                expectedSize++;
            } else {
                // Larger sizes get size / 0.75 + 1, truncated: 12 gives 17. From 2^30 upward the
                // division would overflow an int, so the result is clamped to Integer.MAX_VALUE.
                expectedSize = (expectedSize < 1073741824?(int)((float)expectedSize / 0.75F + 1.0F):Integer.MAX_VALUE);
            }
        }

        return expectedSize;
    }
    
    /**
     * Unlike %, gives a non-negative result when b is positive: for a = -7 and b = 3, -7 % 3 is
     * -1, and adding b gives 2. A b of zero throws ArithmeticException from the % operator.
     */
    public static final int floorMod(int a, int b) {
        int r = a % b;
        return r >= 0 ? r : r + b;
    }
    
    /**
     * Builds an immutable one-entry map from the first entry the source's iterator yields, so with
     * several entries the choice follows the source's iteration order.
     */
    public static final <K, V> Map<K, V> firstEntryAsMap(Map<? extends K, ? extends V> source) {
        // An empty source makes next() throw NoSuchElementException.
        Map.Entry<? extends K, ? extends V> entry = source.entrySet().iterator().next();
        Map map = Collections.singletonMap(entry.getKey(), entry.getValue());
        return map;
    }

    /**
     * Lists the throwable followed by its cause, that cause's cause and so on, in order; a null
     * throwable gives an empty list.
     */
    public static final List<Throwable> unrollCauses(Throwable throwable) {
        // The LinkedHashSet keeps insertion order, and its add returning false on a repeat is what
        // ends the loop.
        Set causes = new LinkedHashSet();

        // stops at the first cause seen twice, so cyclic cause chains terminate
        for (Throwable current = throwable; current != null && causes.add(current); current = current.getCause()) {
        }

        return CollectionsKt.toList(causes);
    }

    /**
     * Runs a fixed pool of pool threads; core and maximum sizes are equal, so the keep-alive never
     * applies. A queueType of 2 gives a LIFO deque, so the newest task runs first; any other value
     * gives FIFO. The work queue has no capacity limit, and queue is the worker threads' priority.
     */
    public static Executor newBoundedExecutor(int pool, int queue, int queueType) {
        return DefaultConfigurationFactory.createExecutor(pool, queue, queueType == 2 ? QueueProcessingType.LIFO : QueueProcessingType.FIFO);
    }

    /**
     * Places the point halfway between the element view's previous and next neighbours, using
     * their scaled view coordinates.
     */
    public static Point getMidpoint(ElementView elv) {
        if(elv.getPrevious() != null && elv.getNext() != null) {
            Point midpoint = new Point();
            // The sum is halved in float and rounded, so neighbours at x 10 and 15 give 12.5,
            // which rounds to 13.
            midpoint.x = Math.round((float)(elv.getPrevious().getViewScaledX() + elv.getNext().getViewScaledX()) / 2.0F);
            midpoint.y = Math.round((float)(elv.getPrevious().getViewScaledY() + elv.getNext().getViewScaledY()) / 2.0F);
            return midpoint;
        } else {
            // Without both neighbours there is no segment to split, and (0, 0) is returned.
            return new Point();
        }
    }

    /**
     * Euclidean distance: points (0, 0) and (3, 4) give 5.
     */
    public static double distance(Point a, Point b) {
        return Math.hypot((double)(a.x - b.x), (double)(a.y - b.y));
    }

    /**
     * Angle between the two vectors from the origin, from cos θ = a·b / (|a||b|), in the range 0
     * to 180: (1, 0) and (0, 1) have dot product 0, and acos(0) is 90 degrees. A zero-length
     * vector makes the division 0/0 and the result NaN.
     */
    public static double angleDegrees(Point a, Point b) {
        return Math.acos((double)(a.x * b.x + a.y * b.y) / Math.hypot((double)a.x, (double)a.y) / Math.hypot((double)b.x, (double)b.y)) / 3.141592653589793D * 180.0D;
    }

    /**
     * Same formula as angleDegrees without the conversion from radians, so the result lies between
     * 0 and π.
     */
    public static double angleRadians(Point a, Point b) {
        return Math.acos((double)(a.x * b.x + a.y * b.y) / Math.hypot((double)a.x, (double)a.y) / Math.hypot((double)b.x, (double)b.y));
    }

    /**
     * Returns the Java class behind a Kotlin class, replacing each primitive type with its wrapper
     * so the result can be used where an object type is needed, for example int becomes Integer.
     */
    public static final <T> Class<T> toJavaObjectType(KClass<T> kClass) {
        // The KClass must be backed by ClassBasedDeclarationContainer, as Kotlin's JVM class
        // references are; any other implementation throws ClassCastException here.
        Class type = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if(!type.isPrimitive()) {
            return type;
        } else {
            // The nine cases cover every Java primitive plus void; with no match the primitive
            // class would come back unchanged.
            switch(type.getName()) {
                case "double":
                    type = Double.class;
                    break;
                case "int":
                    type = Integer.class;
                    break;
                case "byte":
                    type = Byte.class;
                    break;
                case "char":
                    type = Character.class;
                    break;
                case "long":
                    type = Long.class;
                    break;
                case "void":
                    type = Void.class;
                    break;
                case "boolean":
                    type = Boolean.class;
                    break;
                case "float":
                    type = Float.class;
                    break;
                case "short":
                    type = Short.class;
            }

            return type;
        }
    }

    /**
     * Returns a new point a - b, the vector from b to a; neither input is modified.
     */
    public static Point subtractPoints(Point a, Point b) {
        Point c = new Point();
        c.x = a.x - b.x;
        c.y = a.y - b.y;
        return c;
    }

    /**
     * Returns the vector from p to e, reading viewX and viewY as x and y.
     */
    public static Point vectorFromPoint(Point2 e, Point p) {
        Point v = new Point();
        v.x = e.viewX.intValue() - p.x;
        v.y = e.viewY.intValue() - p.y;
        return v;
    }

    /**
     * Vector from b to a, as a - b over the two elements' view coordinates.
     */
    public static Point vectorBetween(Point2 a, Point2 b) {
        Point v = new Point();
        v.x = a.viewX.intValue() - b.viewX.intValue();
        v.y = a.viewY.intValue() - b.viewY.intValue();
        return v;
    }

    /**
     * Component-wise sum into a new point, for example to move a point by a vector.
     */
    public static Point addPoints(Point a, Point b) {
        Point c = new Point();
        c.x = a.x + b.x;
        c.y = a.y + b.y;
        return c;
    }

    /**
     * Offsets a by the element's view position, so vectorFromPoint followed by addElementPoint on
     * the same element returns to the start.
     */
    public static Point addElementPoint(Point a, Point2 b) {
        Point c = new Point();
        c.x = a.x + b.viewX.intValue();
        c.y = a.y + b.viewY.intValue();
        return c;
    }

    /**
     * Turns a length scaled by a new scale back into pixels of the element's scale: v / scale.
     * Right after the first dimensioning the two scales are equal, so nothing moves.
     */
    public static double unscale(Double scale, double v) {
        return v / scale;
    }

    /**
     * Logs at warning level with the exception's stack trace under a fixed tag; the returned int
     * is Log.w's result.
     */
    public static int logWarning(String message, Throwable exception) {
        return Log.w("greenDAO", message, exception);
    }

    /**
     * Debug-level counterpart of logWarning under the same tag.
     */
    public static int logDebug(String message) {
        return Log.d("greenDAO", message);
    }
    
    /**
     * Tests the sign of the z-component of the cross product (b - a) × (c - a); collinear points
     * give 0 and therefore false.
     */
    public static boolean isClockwise(Point a, Point b, Point c) {

        // Example: a = (0, 0), b = (1, 0), c = (0, 1) gives 1·1 - 0·0 = 1, so the result is true;
        // swapping b and c gives -1 and false.
        int result = (b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y);
        return result > 0;
    }

    /**
     * Runs the same test as isClockwise with element as a, element.next as b and other as c,
     * reading viewX and viewY as x and y. element.next must be set.
     */
    public static boolean isElementClockwise(Point2 element, Point2 other) {
        int result = (element.next.viewX.intValue() - element.viewX.intValue()) * (other.viewY.intValue() - element.viewY.intValue())
                - (other.viewX.intValue() - element.viewX.intValue()) * (element.next.viewY.intValue() - element.viewY.intValue());
        return result > 0;
    }
    
    /**
     * Converts a profile group and, recursively, every subgroup into an ElementFolder tree, which
     * makes the model's depth follow the entity tree.
     */
    public static ElementFolder toProfileGroupModel(ProfileGroup profileGroup) {
        ElementFolder model = new ElementFolder();
        model.folderId = profileGroup.getId();
        model.name = profileGroup.getProfileGroupName();
        model.modifiedAt = profileGroup.getLastModifiedDate();
        model.parentId = profileGroup.getParentProfileGroupId();
        List profiles = profileGroup.getProfiles();
        // Profiles are compared by the favorite sort first and by last modification second, with
        // the comparator chain tried in that order.
        ProfileChainComparator chainComparator = new ProfileChainComparator(new ProfileComparator[]{ProfileComparator.FAVORITE_SORT, ProfileComparator.LAST_MODIFIED_SORT});

        // The reversed chain sorts the list returned by getProfiles in place before conversion, so
        // the elements list of the model is built in that order.
        Collections.sort(profiles, new ReversedProfileComparator(chainComparator));
        if(profiles != null) {
            LinkedList<Annotation> nodes = new LinkedList<>();
            Iterator profileIterator = profiles.iterator();

            while(profileIterator.hasNext()) {
                Profile profile = (Profile) profileIterator.next();
                // Only profiles whose isMutable flag is true become model elements; the rest are
                // dropped from the folder.
                if(profile.getIsMutable()) {
                    nodes.add(toProfileModel(profile));
                }
            }

            model.elements = nodes;
        }

        // Subgroups are not sorted and keep the order getProfileGroups returns.
        List<ProfileGroup> profileGroups = profileGroup.getProfileGroups();
        if(profileGroups != null) {
            LinkedList<ElementFolder> nodes = new LinkedList<>();
            Iterator<ProfileGroup> groupIterator = profileGroups.iterator();

            while(groupIterator.hasNext()) {
                ProfileGroup group = groupIterator.next();
                nodes.add(toProfileGroupModel(group));
            }

            model.subfolders = nodes;
        }

        return model;
    }

    /**
     * Copies a profile's scalar fields into an Annotation and converts its elements, keeping the
     * order getElements returns; with no element list, points is left as the model sets it.
     */
    public static Annotation toProfileModel(Profile profile) {
        Annotation model = new Annotation();
        model.elementId = profile.getId();
        model.label = profile.getProfileName();
        model.createdAt = profile.getCreatedDate();
        model.modifiedAt = profile.getLastModifiedDate();
        model.selected = profile.getIsFavorite();
        // The complete flag goes through setComplete, unlike the other fields, which are assigned
        // directly.
        model.setComplete(profile.getIsComplete());
        model.mutable = profile.getIsMutable();
        model.metric = profile.getIsMetric();
        model.tapered = profile.getIsTapered();
        model.folderId = profile.getParentProfileGroupId();
        model.note = profile.getNote();
        model.colorSide = profile.getColorSide();
        List<ProfileElement> elements = profile.getElements();
        if(elements != null) {
            LinkedList<Point2> points = new LinkedList<>();
            for (ProfileElement element : elements) {
                points.add(toProfileElementModel(element));
            }
            model.points = points;
        }
        return model;
    }

    public static Point2 toProfileElementModel(ProfileElement element) {
        // The stored type number indexes TokenType.values(), so it is an ordinal. Reordering or
        // inserting enum constants changes what stored rows mean, and a number outside the range
        // throws ArrayIndexOutOfBoundsException.
        Point2 point = new Point2(TokenType.values()[element.getType().intValue()]);
        point.pointId = element.getId();
        point.sortOrder = element.getSortOrder();
        point.radiusAngle = element.getRadiusAngle();
        point.radius = element.getRadius();
        point.radiusSegments = element.getRadiusNumSegments();
        point.profileId = element.getProfileId();
        // The vector and orientation helpers read viewX and viewY as x and y.
        point.viewX = element.getViewX();
        point.viewY = element.getViewY();
        point.viewRadius = element.getViewRadius();
        point.nodeAngle = element.getNodeAngle();
        point.nodeDimension = element.getNodeDimension();
        point.nodeDimensionRear = element.getNodeDimensionRear();
        point.endingDimension = element.getNodeIsEndingDimension();
        point.pixelInputRatio = element.getInitialPixelInputRatio();
        point.hemSize = element.getHemSize();
        point.hemType = element.getHemType();
        return point;
    }

    /**
     * Copies a project into a Sheet, converting each project item into a Row in list order.
     */
    public static Sheet toProjectModel(Project project) {
        Sheet model = new Sheet();
        model.sheetId = project.getId();
        model.title = project.getProjectName();
        // createdAt is filled from the project's last-modified date.
        model.createdAt = project.getLastModifiedDate();
        model.selected = project.getIsFavorite();
        model.parentId = project.getParentProjectGroupId();
        List<ProjectItem> projectItems = project.getProjectItem();
        if(projectItems != null) {
            ArrayList<Row> items = new ArrayList<>();
            for (ProjectItem item : projectItems) {
                items.add(toProjectItemModel(item));
            }
            model.rows = items;
        }
        return model;
    }

    /**
     * Project counterpart of toProfileGroupModel: projects are sorted in place by the reversed
     * favorite-then-last-modified chain and subgroups are converted recursively.
     */
    public static SheetFolder toProjectGroupModel(ProjectGroup projectGroup) {
        SheetFolder model = new SheetFolder();
        model.folderId = projectGroup.getId();
        model.name = projectGroup.getProjectGroupName();
        model.modifiedAt = projectGroup.getLastModifiedDate();
        model.parentId = projectGroup.getParentProjectGroupId();
        List projects = projectGroup.getProjects();
        ProjectChainComparator chainComparator = new ProjectChainComparator(new ProjectComparator[]{ProjectComparator.FAVORITE_SORT, ProjectComparator.LAST_MODIFIED_SORT});

        Collections.sort(projects, new ReversedProjectComparator(chainComparator));
        if(projects != null) {
            LinkedList<Sheet> nodes = new LinkedList<>();
            // Every project is converted, with no filter like the isMutable check on profiles.
            for (Object project : projects) {
                nodes.add(toProjectModel((Project) project));
            }
            model.sheets = nodes;
        }

        List<ProjectGroup> projectGroups = projectGroup.getProjectGroups();
        if(projectGroups != null) {
            LinkedList<SheetFolder> nodes = new LinkedList<>();
            for (ProjectGroup group : projectGroups) {
                nodes.add(toProjectGroupModel(group));
            }
            model.subfolders = nodes;
        }

        return model;
    }

    /**
     * Copies one project item's fields into a Row, one field per field.
     */
    public static Row toProjectItemModel(ProjectItem item) {
        Row model = new Row();
        model.rowId = item.getId();
        model.date = item.getAddedDate();
        model.length = item.getLength();
        model.material = item.getMaterial();
        model.quantity = item.getQuantity();
        model.thickness = item.getThickness();
        model.profileId = item.getProfileId();
        model.projectId = item.getProjectId();
        model.color = item.getColor();
        return model;
    }

    /**
     * Copies the settings' id, tapered and metric flags and user address id into a SyncRecord.
     */
    public static SyncRecord toSettingsModel(Settings settings) {
        SyncRecord model = new SyncRecord();
        model.id = settings.getId();
        model.tapered = settings.getIsTapered();
        model.metric = settings.getIsMetric();
        model.addressId = settings.getUserAddressId();
        return model;
    }

    /**
     * Copies one cached preview image onto another id's file, overwriting the destination. It
     * returns false on any exception, for example an I/O error while copying.
     */
    public static boolean copyCachedImage(Long sourceId, Long destinationId, boolean showLabels) {
        Context context = GarnotoApplication.appContext;

        try {
            File source = getCachedImageFile(context, sourceId, showLabels);
            File destination = getCachedImageFile(context, destinationId, showLabels);
            // A missing source means nothing is copied, and the method still reaches the return
            // true below.
            if(source.exists()) {

                // try-with-resources closes both streams even when read or write throws, before
                // the outer catch turns the failure into false.
                try (InputStream in = new FileInputStream(source);
                     FileOutputStream out = new FileOutputStream(destination)) {

                    // Copies in 1024-byte chunks, writing only the len bytes each read filled.
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1){
                        out.write(buf, 0, len);
                    }
                }

            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the cached image for the id and label mode; File.delete returns false when the file
     * did not exist or could not be removed.
     */
    public static boolean deleteCachedImage(Long id, boolean showLabels) {
        Context context = GarnotoApplication.appContext;
        File file = getCachedImageFile(context, id, showLabels);

        return file.delete();
    }

    /**
     * Builds the cache file path in the app's internal files directory; the file is not created.
     * Each call also logs the directory path at debug level.
     */
    public static File getCachedImageFile(Context context, Long id, boolean showLabels) {
        GarnotoApplication.logMessage(Log.DEBUG, context.getFilesDir().getAbsolutePath());
        // The name is the id, then the label mode, then .png: id 42 with labels shown gives
        // 42showLabels.png. A null id gives the text null through String.valueOf.
        return new File(context.getFilesDir(), String.valueOf(id) + (showLabels ? "showLabels" : "hideLabels") + ".png");

    }

    /**
     * Picks a cache directory, trying three locations in order: external storage, then the
     * context's internal cache dir, then a fixed path under /data/data built from the package
     * name.
     */
    public static File getDiskCacheDir(Context context, boolean preferExternal) {

        File appCacheDir = null;
        // External storage is used only when asked for, mounted, and writable under
        // WRITE_EXTERNAL_STORAGE.
        if (preferExternal && "mounted".equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // The directory is Android/data/<package>/cache on external storage.
            File externalCacheDir = new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"), context.getPackageName());
            appCacheDir = new File(externalCacheDir, "cache");
            if (!appCacheDir.exists()) {
                if (appCacheDir.mkdirs()) {
                    try {
                        // The .nomedia file is only attempted right after mkdirs creates the
                        // directory, so a directory that already exists is used as it is. A
                        // failure here is logged and the directory is still used.
                        new File(appCacheDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        L.i("Can't create \".nomedia\" file in application external cache directory");
                    }
                } else {
                    L.w("Unable to create external cache directory");
                    // When mkdirs fails, clearing appCacheDir lets the internal fallbacks below
                    // take over.
                    appCacheDir = null;
                }
            }
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        // The last fallback builds the path by hand and does not check that it exists.
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            L.w("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Keeps only bytes from space to tilde (0x20 to 0x7E) in the given range and drops the rest:
     * bytes 0x41, 0x0A, 0x42 give AB.
     */
    public static String printableAscii(byte[] hex, int offset, int length) {
        String result;
        StringBuffer sb = new StringBuffer();

        // The loop runs to exactly offset + length, so a range past the array's end throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i != offset + length; i++) {
            if (hex[i] >= ' ' && hex[i] <= '~') {
                sb.append((char) hex[i]);
            }
        }
        result = sb.toString();

        return result;
    }

    /**
     * Decodes UTF-8 into a String in two passes: the first counts UTF-16 chars to size the array
     * exactly, and the second fills it.
     */
    public static String fromUtf8Bytes(byte[] bytes) {
        int index = 0;
        int charCount = 0;

        while (index < bytes.length) {
            charCount++;
            // The lead byte's high bits give the sequence length: 1111 means 4 bytes, 1110 means
            // 3, 110 means 2, and anything else 1. Continuation bytes are not checked.
            if ((bytes[index] & 0xf0) == 0xf0) {
                // four-byte sequences decode to a surrogate pair
                charCount++;
                index += 4;
            } else if ((bytes[index] & 0xe0) == 0xe0) {
                index += 3;
            } else if ((bytes[index] & 0xc0) == 0xc0) {
                index += 2;
            } else {
                index += 1;
            }
        }

        // Both passes must classify lead bytes the same way, or position would run past or stop
        // short of charCount.
        char[] chars = new char[charCount];
        index = 0;
        int position = 0;

        while (index < bytes.length) {
            char ch;

            if ((bytes[index] & 0xf0) == 0xf0) {
                // A four-byte sequence carries a code point above U+FFFF. Subtracting 0x10000
                // leaves 20 bits, which are split into a high and a low surrogate.
                int codePoint = (((bytes[index] & 0x03) << 18) | ((bytes[index + 1] & 0x3f) << 12)
                        | ((bytes[index + 2] & 0x3f) << 6) | (bytes[index + 3] & 0x3f)) - 0x10000;
                // Example: the bytes F0 9F 98 80 give 0x1F600. Minus 0x10000 that is 0xF600, so
                // the high surrogate is D800 | 0x3D = D83D and the low one is DC00 | 0x200 = DE00.
                char high = (char) (0xd800 | (codePoint >> 10));
                char low = (char) (0xdc00 | (codePoint & 0x3ff));
                chars[position++] = high;
                ch = low;
                index += 4;
            } else if ((bytes[index] & 0xe0) == 0xe0) {
                // Three-byte sequences give 4 + 6 + 6 bits: E2 82 AC gives 0x20AC.
                ch = (char) (((bytes[index] & 0x0f) << 12) | ((bytes[index + 1] & 0x3f) << 6) | (bytes[index + 2] & 0x3f));
                index += 3;
            } else if ((bytes[index] & 0xd0) == 0xd0) {
                // This branch and the next decode a two-byte sequence with the same formula, 5 + 6
                // bits: C3 A9 gives 0xE9.
                ch = (char) (((bytes[index] & 0x1f) << 6) | (bytes[index + 1] & 0x3f));
                index += 2;
            } else if ((bytes[index] & 0xc0) == 0xc0) {
                ch = (char) (((bytes[index] & 0x1f) << 6) | (bytes[index + 1] & 0x3f));
                index += 2;
            } else {
                // Single bytes map straight to their char value. A stray continuation byte such as
                // 0x80 becomes char 0x80, and a truncated sequence at the end throws
                // ArrayIndexOutOfBoundsException.
                ch = (char) (bytes[index] & 0xff);
                index += 1;
            }

            chars[position++] = ch;
        }

        return new String(chars);
    }

    /**
     * Writes the int into four bytes starting at offset, most significant byte first: 0x01020304
     * gives 01 02 03 04. The array needs room for offset + 4 bytes.
     */
    public static void intToBigEndian(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[++offset] = (byte) (value >>> 16);
        bytes[++offset] = (byte) (value >>> 8);
        bytes[++offset] = (byte) value;
    }

    /**
     * Returns true for the same reference or two null arrays, false when only one is null, and
     * otherwise compares length and then each byte, stopping at the first difference.
     */
    public static boolean arraysEqual(byte[] section, byte[] challenge) {
        if (section == challenge) {
            return true;
        }

        if (section == null || challenge == null) {
            return false;
        }

        if (section.length != challenge.length) {
            return false;
        }

        for (int i = 0; i != section.length; i++) {
            if (section[i] != challenge[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same result as arraysEqual, but once the lengths match it visits every byte: it ORs the XOR
     * of each pair into nonEqual, so the loop's running time does not depend on where the first
     * difference lies.
     */
    public static boolean constantTimeEquals(byte[] section, byte[] challenge) {
        if (section == challenge) {
            return true;
        }

        if (section == null || challenge == null) {
            return false;
        }

        if (section.length != challenge.length) {
            return false;
        }

        int nonEqual = 0;

        for (int i = 0; i != section.length; i++) {
            // Any differing pair leaves at least one bit set in nonEqual, and that bit is never
            // cleared.
            nonEqual |= (section[i] ^ challenge[i]);
        }

        return nonEqual == 0;
    }

    /**
     * Hashes array contents: null gives 0, an empty array gives 1, and equal contents give equal
     * hashes.
     */
    public static int hashBytes(byte[] property) {
        if (property == null) {
            return 0;
        }
        // Seeding with length + 1 keeps arrays that differ only by trailing zeros apart.
        int hash = property.length + 1;
        for (int i = property.length - 1; i >= 0; --i) {
            // The bytes are walked from last to first, each step multiplying by 257 and XORing in
            // the next byte: {1} starts at 2, becomes 514 and then 515. Bytes are sign-extended,
            // so 0xFF flips all 32 bits.
            hash *= 257;
            hash ^= property[i];
        }
        return hash;
    }

    /**
     * Treats null and zero-length sequences alike as empty.
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        boolean result = str == null || str.length() == 0;
        return result;
    }

    /**
     * Lowercases only A to Z, whatever the locale, and leaves every other char as it is; the input
     * must not be null.
     */
    public static String toLowerAscii(String in) {
        boolean dirty = false;

        char[] letters = in.toCharArray();

        for (int i = 0; i != letters.length; i++) {
            char c = letters[i];
            if ('A' <= c && 'Z' >= c) {
                letters[i] = (char) ((c - 'A') + 'a');
                dirty = true;
            }
        }

        // When nothing changed, the original instance is returned rather than a copy.
        if (dirty) {
            return new String(letters);
        } else {
            return in;
        }
    }

    /**
     * Copies an address entity's contact fields one to one into AddressData.
     */
    public static AddressData toAddressModel(Address entity) {
        AddressData model = new AddressData();
        model.id = entity.getId();
        model.name = entity.getName();
        model.company = entity.getCompany();
        model.street = entity.getStreet();
        model.streetNumber = entity.getStreetNumber();
        model.zipCode = entity.getZipCode();
        model.city = entity.getCity();
        model.email = entity.getEmail();
        model.phone = entity.getPhone();
        model.fax = entity.getFax();
        return model;
    }

    /**
     * Returns nodes - (2 * radius segments + 2) + sum of radius orders. Example: 4 nodes and one
     * radius of order 3 give 4 - 4 + 3 = 3. A radius with a null order still counts as a segment
     * but adds 0. model.points must not be null.
     */
    public static int countSegmentBalance(Annotation model) {
        int segments = 0;
        int order = 0;
        int nodeOffset = 0;

        // Points that are neither a radius nor a node add nothing to either count.
        for(Point2 point : model.points) {
            if(point.isRadius()) {
                ++segments;
                if(point.radiusSegments != null) {
                    order += point.radiusSegments.intValue();
                }
            } else if(point.isNode()) {
                ++nodeOffset;
            }
        }

        nodeOffset -= segments * 2 + 2;
        return nodeOffset + order;
    }

    /**
     * Acts only when a connection exists and the editor set no hint. It copies the hint of the
     * nearest TextInputLayout ancestor into info, so input methods still get a hint. The search stops
     * at the first such layout or at the first parent that is not a View. The connection is returned
     * unchanged.
     */
    public static InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info, View view) {
        if (connection != null && info.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof TextInputLayout) {
                    info.hintText = ((TextInputLayout) parent).getHint();
                    break;
                }
            }
        }
        return connection;
    }

    /**
     * Registers the receiver and returns what registerReceiver returns. If registration throws a
     * SecurityException, RemoteException or IllegalArgumentException, the failure is logged when a
     * logger is given and null is returned. Other exceptions propagate.
     */
    public static final Intent registerReceiverSafe(Context context, BroadcastReceiver receiver, IntentFilter filter, Logger logger) {
        try {
            // lets the RemoteException handler below compile
            if (false) {
                throw (RemoteException) null;
            }
            return context.registerReceiver(receiver, filter);
        } catch (SecurityException e) {
            if (logger != null) {
                logger.w("Failed to register receiver", e);
            }

            return null;
        } catch (RemoteException e) {
                if (logger != null) {
                    logger.w("Failed to register receiver", e);
                }

                return null;
        } catch (IllegalArgumentException e) {
                if (logger != null) {
                    logger.w("Failed to register receiver", e);
                }

                return null;
        }
    }


     /**
      * Reads the reader to its end in 8192-char chunks and returns everything as one string; the
      * reader is left open for the caller to close.
      */
     public static final String readAll(Reader reader) throws IOException {
        StringWriter buffer;
        int bytesRead;
        int localBufferSize = 8192;
        char[] localBuffer;

        buffer = new StringWriter();
        localBuffer = new char[localBufferSize];
        bytesRead = reader.read(localBuffer);

        // read returns -1 at the end of the stream, and a return of 0 just loops again.
        while (bytesRead >= 0) {
            buffer.write(localBuffer, 0, bytesRead);
            bytesRead = reader.read(localBuffer);
        }

        String string = buffer.toString();
        return string;
    }

    
    /**
     * Closes a resource at the end of a block, following whether that block failed: cause is the
     * block's exception, or null when it finished normally. A null closeable is ignored.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if(closeable != null) {
                // With no earlier failure, an exception from close is the only error and reaches
                // the caller through rethrow, even when it is a checked IOException.
                if(cause == null) {
                    closeable.close();
                } else {
                    // When the block already failed, a close failure must not hide it, so it is
                    // only recorded on cause and the caller keeps throwing cause.
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        // attach the close failure to the original cause where the runtime supports it
                        ExceptionsKt.addSuppressed(cause, closeException);
                    }

                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Returns Kotlin's boxed failure object for e, the form a failed Result takes when handed to
     * code that expects a Result value.
     */
    public static final Object wrapFailure(Throwable e) {

        return new Result.Failure(e);


    }
    
    /**
     * Throws th without wrapping it. The cast to T is erased at run time, so checked exceptions
     * leave without a throws clause. Callers write throw rethrow(x) so the compiler sees the path
     * end; the method never actually returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
    }
    
    /**
     * Computes a RecyclerView scrollbar offset from the first and last visible children, returning
     * 0 when there are no children or items or either child is null.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        int startPosition;
        int endPosition;

        if(layoutManager.getChildCount() == 0 || state.getItemCount() == 0
                || startChild  == null || endChild == null) {
            return 0;
        } else  {

            // Taking min and max keeps the positions ordered, whichever child comes first in the
            // layout.
            startPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
            endPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
            int minPosition;
            if(reverseLayout) {
                // In a reversed layout the offset counts from the end: with 100 items and an end
                // position of 14, 100 - 14 - 1 gives 85.
                minPosition = Math.max(0, state.getItemCount() - endPosition - 1);
            } else {
                minPosition = Math.max(0, startPosition);
            }

            // Without smooth scrolling the offset is measured in whole items.
            if(!smoothScrollbarEnabled) {
                return minPosition;
            } else {
                // Smooth offset: minPosition × average pixel size of the visible items, plus how
                // far the first child sits above the padding. Positions 10 to 14 spanning 500 px
                // average 100 px each, giving 1000; with zero padding and a child start of -30,
                // the result is 1030.
                return Math.round((float)minPosition * ((float)Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)) / (float) (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1)) + (float)(orientation.getStartAfterPadding() - orientation.getDecoratedStart(startChild)));
            }
        }
    }
    
    /**
     * Estimates the total scroll length under the same empty and null rules as
     * computeScrollOffset.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if(layoutManager.getChildCount() == 0 || state.getItemCount() == 0
                || startChild  == null || endChild == null) {
            return 0;
        } else if(!smoothScrollbarEnabled) {
            // Without smooth scrolling the length is the item count.
            return state.getItemCount();
        } else {
            // Smooth length: average visible item size × item count, truncated to int, so 100 px
            // per item over 100 items gives 10000.
            return (int)((float)(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)) / (float)(Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) * (float)state.getItemCount());
        }
    }
    
    /**
     * Measures the visible part for the scrollbar thumb, with the same empty and null guards.
     */
    public static int measureVisibleSpan(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if ((layoutManager.getChildCount() == 0) || (state.getItemCount() == 0)
                ||  (startChild  == null)  || (endChild  == null)) {
            return 0;
        } else {
            int extend;
            // Without smooth scrolling it is the count of positions from the first to the last
            // visible child, inclusive: 10 to 14 gives 5.
            if (!smoothScrollbarEnabled)
                return (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1);
            else {
                // Pixel distance from the first child's decorated start to the last child's
                // decorated end.
                extend = (orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild));
                // Capped at the space inside the padding, so a partly clipped child cannot make
                // the span exceed the view.
                return Math.min(orientation.getTotalSpace(), extend);
            }
        }
    }

    /**
     * Serializes the streamable as JSON into a byte array using the PrintWriter's default charset;
     * any failure, checked or not, is rethrown unchanged.
     */
    public static final byte[] serializeToBytes(JsonStream.Streamable streamable) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Throwable outerCause = null;

            try {
                // The 8192-char BufferedWriter and the PrintWriter hold text until flushed or
                // closed.
                JsonStream stream = new JsonStream(new BufferedWriter(new PrintWriter(baos), 8192));
                Throwable cause = null;

                try {
                    streamable.toStream(stream);
                } catch (Throwable e) {
                    cause = e;
                    throw e;
                } finally {
                    // The JSON stream is closed here, before toByteArray runs, so buffered text
                    // reaches baos; reading the array first could drop the tail.
                    closeFinally(stream, cause);
                }

                byte[] byteArray = baos.toByteArray();
                return byteArray;
            } catch (Throwable e) {
                outerCause = e;
                throw e;
            } finally {
                // Closing a ByteArrayOutputStream has no effect, but it goes through closeFinally
                // so that a close failure is added to outerCause and does not replace it.
                closeFinally(baos, outerCause);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Compares two chars, optionally ignoring case.
     */
    public static final boolean charsEqual(char first, char other, boolean ignoreCase) {
        if (first == other) {
            return true;
        } else {
            // Both upper- and lowercase forms are compared because some characters only match
            // under one of the two mappings; 'a' and 'A' match when ignoreCase is true.
            return !ignoreCase?false:(Character.toUpperCase(first) == Character.toUpperCase(other) || Character.toLowerCase(first) == Character.toLowerCase(other));
        }
    }

    /**
     * 180 degrees gives π and 90 gives π/2.
     */
    public static double degreesToRadians(double deg) {
        return deg * 2.0 * Math.PI / 360.0;
    }

    /**
     * Rotates the point about the origin by angle degrees with the standard rotation matrix,
     * rounding each coordinate: (10, 0) by 90 gives (0, 10), since cos 90° comes out as about
     * 6e-17 and rounds to 0.
     */
    public static Point rotatePoint(double angle, Point point) {
        double radAngle = degreesToRadians(angle);
        Point rotated = new Point();
        rotated.x = (int) Math.round(((double) point.x * Math.cos(radAngle) - (double)point.y * Math.sin(radAngle)));
        rotated.y = (int) Math.round(((double)point.x * Math.sin(radAngle) + (double)point.y * Math.cos(radAngle)));

        return rotated;
    }

    /**
     * Sets a tooltip through the framework on API 26 and up and through TooltipCompat on older
     * versions, where View.setTooltipText does not exist.
     */
    public static void setTooltip(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 26)
            view.setTooltipText(text);
        else
            TooltipCompat.setTooltipText(view, text);
    }

    
    /**
     * Parses a length in mm or inches and checks it against the resource minimum for that unit.
     * Empty input throws StorageException, and text that is not a number throws
     * NumberFormatException.
     */
    public static Double parseDimension(Context context, EditText dimensionInput, boolean mIsMetric) throws StorageException, NetworkException {

        Double val;
        String input = dimensionInput.getText().toString();

        if(!input.isEmpty()) {
            // Accepts a comma as decimal separator, so 12,5 parses as 12.5.
            input = input.replace(',','.');
            val = Double.parseDouble(input);
        } else {
            throw new StorageException();
        }

        TypedValue tv = new TypedValue();
        // Only the minimum is tested here; the maximum read from resources is used only in the
        // error message.
        if (mIsMetric) {
            context.getResources().getValue(R.dimen.minimal_dimension_mm, tv, true);
            float min = tv.getFloat();
            int max = context.getResources().getInteger(R.integer.maximal_dimension_mm);
            // Too small a value puts the formatted message on the field before throwing, so the
            // user sees why input was rejected.
            if(val < min) {
                dimensionInput.setError(String.format(context.getString(R.string.error_dimension_too_small_mm), min, max));
                throw new NetworkException();
            }
        } else {
            context.getResources().getValue(R.dimen.minimal_dimension_in, tv, true);
            float min = tv.getFloat();
            int max = context.getResources().getInteger(R.integer.maximal_dimension_in);
            if(val < min) {
                dimensionInput.setError(String.format(context.getString(R.string.error_dimension_too_small_in), min, max));
                throw new NetworkException();
            }
        }

        return val;
    }

    /**
     * Parses a node angle and checks it against resource limits. Above the maximum the angle is
     * replaced by 180 instead of being rejected, and a dialog built on the given activity tells
     * the user.
     */
    public static Double parseNodeAngle(Context context, EditText angleInput, Activity activity) throws StorageException, NetworkException {

        Double val;
        String input = angleInput.getText().toString();
        if(!input.isEmpty()) {
            input = input.replace(',', '.');
            val = Double.parseDouble(input);
        } else {
            throw new StorageException();
        }

        // The limits come from integer resources, so they can change without touching this code.
        int min = context.getResources().getInteger(R.integer.minimal_node_angle);
        int max = context.getResources().getInteger(R.integer.maximal_node_angle);
        if(val < min){
            angleInput.setError(String.format(context.getString(R.string.error_node_angle_too_small), min));
            throw new NetworkException();
        } else if(val > max && val != 180.0) {
            // The field text is rewritten too, so what the user sees matches the returned value.
            val = 180.0;
            angleInput.setText("180");
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setTitle(context.getString(R.string.alert_dialog_input_changed_title));
            alertDialogBuilder.setMessage(String.format(context.getString(R.string.alert_dialog_input_changed_message), max));
            alertDialogBuilder.setPositiveButton(context.getString(R.string.button_ok), new DialogDismissListener());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        return val;
    }

    /**
     * Parses a radius angle and accepts it only within the resource range, both ends included.
     */
    public static Double parseRadiusAngle(Context context, EditText radiusAngleInput) throws StorageException, NetworkException {

        Double val;
        String input = radiusAngleInput.getText().toString();
        if(!input.isEmpty()) {
            input = input.replace(',','.');
            val = Double.parseDouble(input);
        } else {
            throw new StorageException();
        }
        int min = context.getResources().getInteger(R.integer.minimal_radius_angle);
        int max = context.getResources().getInteger(R.integer.maximal_radius_angle);
        if(val < min || val > max) {
            radiusAngleInput.setError(String.format(context.getString(R.string.error_radius_angle_out_of_range), min, max));
            throw new NetworkException();
        }

        return val;
    }

    /**
     * Parses a radius in mm or inches. Both units' limits are read from resources, but only the
     * chosen unit's limits are tested.
     */
    public static Double parseRadius(Context context, EditText radiusInput, boolean mIsMetric) throws StorageException, NetworkException {

        Double val;
        String input = radiusInput.getText().toString();
        if(!input.isEmpty()) {
            input = input.replace(',','.');
            val = Double.parseDouble(input);
        } else {
            throw new StorageException();
        }

        int minMm = context.getResources().getInteger(R.integer.minimal_radius_mm);
        int maxMm = context.getResources().getInteger(R.integer.maximal_radius_mm);

        TypedValue tv = new TypedValue();
        context.getResources().getValue(R.dimen.minimal_radius_in, tv, true);
        float minIn = tv.getFloat();
        int maxIn = context.getResources().getInteger(R.integer.maximal_radius_in);

        // Metric bounds are whole millimetres, compared directly.
        if(mIsMetric) {
            if(val < minMm || val > maxMm) {
                radiusInput.setError(String.format(context.getString(R.string.error_radius_mm_out_of_range), minMm, maxMm));
                throw new NetworkException();
            }
        } else {
            // The inch minimum is a float resource, so both sides are rounded to thousandths
            // before comparing. A typed value equal to the minimum then passes even though the
            // float and double forms differ slightly: with a minimum of 0.1, both sides become
            // 100.
            if(Math.round(val * 1000) < Math.round(minIn * 1000) || val > maxIn) {
                radiusInput.setError(String.format(context.getString(R.string.error_radius_in_out_of_range), minIn, maxIn));
                throw new NetworkException();
            }
        }

        return val;
    }

    /**
     * Parses a decimal with comma or dot and requires it to be above zero. Empty input throws
     * StorageException, and zero or negative values throw NetworkException without setting an
     * error on the field.
     */
    public static double parsePositiveDouble(EditText doubleInput) throws StorageException, NetworkException {
        String input = doubleInput.getText().toString();
        Double r;
        if(!input.isEmpty()) {
            input = input.replace(',', '.');
            r = Double.parseDouble(input);
        } else {
            throw new StorageException();
        }
        if(r <= 0) {
            throw new NetworkException();
        } else {
            return r;
        }
    }

    
    /**
     * Returns the ActivityManager service, or null when the service is not an ActivityManager or
     * the lookup throws a RuntimeException.
     */
    public static final ActivityManager getActivityManager(Context context) {
        ActivityManager manager = null;

        try {
            Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
            // Anything that is not an ActivityManager, null included, is replaced by the
            // still-null manager, so the cast below cannot fail.
            if(!(service instanceof ActivityManager)) {
                service = manager;
            }

            manager = (ActivityManager)service;
        } catch (RuntimeException e) {
        }

        return manager;
    }

    /**
     * A null collection counts as containing null and returns true; an empty one returns false.
     * Otherwise the scan stops at the first null element.
     */
    public static <T> boolean containsNull(Collection<T> profileModels) {

        if(profileModels == null) {
            return true;
        }

        for (T p : profileModels) {
            if(p == null) {
                return true;
            }
        }

        return false;
    }
}
