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
import android.support.v7.widget.RecyclerView;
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
import app.export.ElementType;
import app.export.ProfileChainComparator;
import app.export.ProfileComparator;
import app.export.ProjectChainComparator;
import app.export.ProjectComparator;
import app.export.ReversedProfileComparator;
import app.export.ReversedProjectComparator;
import app.garnoto.labels.ElementView;
import app.garnoto.widget.HintProvider;
import app.garnoto.widget.OrientationHelper;
import app.garnoto.widget.TooltipHandler;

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

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.internal.PlatformImplementations;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.reflect.KClass;

import thirdparty.crash.client.ErrorLogger;
import thirdparty.crash.client.ErrorType;
import thirdparty.crash.client.JsonStream;
import thirdparty.crash.client.NamedThreadFactory;
import thirdparty.imageloader.lib.core.ClampingRejectPolicy;
import thirdparty.imageloader.lib.core.LoadingView;
import thirdparty.imageloader.lib.core.ProgressRunnable;
import thirdparty.imageloader.lib.core.assist.deque.LifoBlockingDeque;
import thirdparty.imageloader.lib.utils.CopyListener;
import thirdparty.imageloader.lib.utils.LogUtil;

import vendor.crypto.asn1.ApplicationSpecificObject;
import vendor.crypto.asn1.Asn1Boolean;
import vendor.crypto.asn1.Asn1Encodable;
import vendor.crypto.asn1.Asn1Enumerated;
import vendor.crypto.asn1.Asn1Integer;
import vendor.crypto.asn1.Asn1Null;
import vendor.crypto.asn1.Asn1Object;
import vendor.crypto.asn1.Asn1Primitive;
import vendor.crypto.asn1.Asn1RdnStringType;
import vendor.crypto.asn1.Asn1Sequence;
import vendor.crypto.asn1.Asn1Set;
import vendor.crypto.asn1.Asn1StringValue;
import vendor.crypto.asn1.AttributeValue;
import vendor.crypto.asn1.BerObject;
import vendor.crypto.asn1.BerSequence;
import vendor.crypto.asn1.BerSet;
import vendor.crypto.asn1.BerTaggedObject;
import vendor.crypto.asn1.BmpString;
import vendor.crypto.asn1.DerBitString;
import vendor.crypto.asn1.DerOctetStringMarker;
import vendor.crypto.asn1.DerSequence;
import vendor.crypto.asn1.DerSet;
import vendor.crypto.asn1.ExternalObject;
import vendor.crypto.asn1.GeneralizedTime;
import vendor.crypto.asn1.Ia5String;
import vendor.crypto.asn1.ObjectIdentifier;
import vendor.crypto.asn1.OctetString;
import vendor.crypto.asn1.OctetStringBase;
import vendor.crypto.asn1.PrintableString;
import vendor.crypto.asn1.T61String;
import vendor.crypto.asn1.TaggedBase;
import vendor.crypto.asn1.TaggedObject;
import vendor.crypto.asn1.UnknownObject;
import vendor.crypto.asn1.UtcTime;
import vendor.crypto.asn1.Utf8String;
import vendor.crypto.asn1.VisibleString;
import vendor.crypto.asn1.x500.AttributeTypeAndValue;
import vendor.crypto.asn1.x509.X509Structure;
import vendor.crypto.cert.CertificateHolder;
import vendor.crypto.util.encoders.HexCodec;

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
     * Requires exactly one element: an empty array throws NoSuchElementException and more than one
     * element throws IllegalArgumentException.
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
     * Returns true if at least one element was added, so adding only duplicates to a set returns
     * false. Collections are passed to addAll in a single call.
     */
    public static final <T> boolean addAllFrom(Collection<? super T> addAllFrom, Iterable<? extends T> elements) {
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
     * Gives a capacity hint; iterables that are not collections get defaultSize.
     */
    public static final <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection)iterable).size() : defaultSize;
    }
    
    public static final <T> List<T> singletonListOf(T element) {
        List list = Collections.singletonList(element);
        return list;
    }

    public static final <T> Set<T> singletonSetOf(T element) {
        Set set = Collections.singleton(element);
        return set;
    }
    
    /**
     * Returns the smallest capacity that holds expectedSize entries below a 0.75 load factor.
     * Examples: 0 → 1, 2 → 3, 12 → 17, 100 → 134. Negative sizes come back unchanged, and from
     * 2^30 upward the result is Integer.MAX_VALUE.
     */
    public static final int tableCapacityFor(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                expectedSize++;
            } else {
                expectedSize = (expectedSize < 1073741824?(int)((float)expectedSize / 0.75F + 1.0F):Integer.MAX_VALUE);
            }
        }

        return expectedSize;
    }
    
    /**
     * With a positive b the result lies in [0, b). Example: -7 % 3 is -1, which becomes 2. A b of
     * 0 throws ArithmeticException.
     */
    public static final int floorMod(int a, int b) {
        int r = a % b;
        return r >= 0 ? r : r + b;
    }
    
    /**
     * Takes whichever entry the map iterates first. An empty map throws NoSuchElementException,
     * and the result is immutable.
     */
    public static final <K, V> Map<K, V> firstEntryAsMap(Map<? extends K, ? extends V> source) {
        Map.Entry<? extends K, ? extends V> entry = source.entrySet().iterator().next();
        Map map = Collections.singletonMap(entry.getKey(), entry.getValue());
        return map;
    }

    /**
     * The list starts with throwable itself, followed by its causes. A null throwable gives an
     * empty list.
     */
    public static final List<Throwable> unrollCauses(Throwable throwable) {
        Set causes = new LinkedHashSet();

        // stops at the first cause seen twice, so cyclic cause chains terminate
        for (Throwable current = throwable; current != null && causes.add(current); current = current.getCause()) {
        }

        return CollectionsKt.toList(causes);
    }

    /**
     * At most one worker thread runs tasks. With singleThread the thread is a core thread and
     * stays alive. Otherwise the core size is 0, so the thread ends after 30 idle seconds and a
     * new one starts for the next task. Up to 128 tasks wait in the queue; a task arriving while
     * the queue is full is rejected with RejectedExecutionException.
     */
    public static final ThreadPoolExecutor newNamedExecutor(final String name, final boolean singleThread) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                singleThread ? 1 : 0, 1,
                30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(128),
                new NamedThreadFactory(name)
        );
        return executor;
    }
    
    /**
     * Runs a fixed pool of pool threads; core and maximum sizes are equal, so the keep-alive never
     * applies. A queueType of 2 gives a LIFO deque, so the newest task runs first; any other value
     * gives FIFO. The work queue has no capacity limit, and queue is passed only to the rejection
     * policy.
     */
    public static Executor newBoundedExecutor(int pool, int queue, int queueType) {
        BlockingQueue workQueue;
        if(queueType == 2) {
            workQueue = new LifoBlockingDeque<Runnable>();
        } else {
            workQueue = new LinkedBlockingQueue<Runnable>();
        }

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(pool, pool, 0L, TimeUnit.MILLISECONDS, workQueue, new ClampingRejectPolicy(queue));
        return threadPoolExecutor;
    }

    /**
     * Returns the midpoint of the previous and next elements' scaled view positions, rounded half
     * up, so x values 1 and 2 give 2. Without both neighbours the result is (0,0).
     */
    public static Point getMidpoint(ElementView elv) {
        if(elv.getPrevious() != null && elv.getNext() != null) {
            Point midpoint = new Point();
            midpoint.x = Math.round((float)(elv.getPrevious().getViewScaledX() + elv.getNext().getViewScaledX()) / 2.0F);
            midpoint.y = Math.round((float)(elv.getPrevious().getViewScaledY() + elv.getNext().getViewScaledY()) / 2.0F);
            return midpoint;
        } else {
            return new Point();
        }
    }

    public static double distance(Point a, Point b) {
        return Math.hypot((double)(a.x - b.x), (double)(a.y - b.y));
    }

    /**
     * Returns the unsigned angle between two vectors from the origin, in [0, 180]; isClockwise
     * gives the direction. Example: (1,0) and (0,1) give 90. A zero-length vector gives NaN.
     */
    public static double angleDegrees(Point a, Point b) {
        return Math.acos((double)(a.x * b.x + a.y * b.y) / Math.hypot((double)a.x, (double)a.y) / Math.hypot((double)b.x, (double)b.y)) / 3.141592653589793D * 180.0D;
    }

    /**
     * Computes the same as angleDegrees, in radians, in [0, π].
     */
    public static double angleRadians(Point a, Point b) {
        return Math.acos((double)(a.x * b.x + a.y * b.y) / Math.hypot((double)a.x, (double)a.y) / Math.hypot((double)b.x, (double)b.y));
    }

    /**
     * Parses the TBS bytes and keeps the name field of the parsed structure. An IOException
     * becomes a CertificateEncodingException that carries only the message text.
     */
    public static CertificateHolder toCertificateHolder(X509Certificate cert) throws CertificateEncodingException {
        try {
            return new CertificateHolder(X509Structure.getInstance(Asn1Object.fromByteArray(cert.getTBSCertificate())).name);
        } catch (IOException e) {
            throw new CertificateEncodingException(e.toString());
        }
    }

    /**
     * Primitive classes are mapped to their wrappers (int → Integer, void → Void), so the result
     * can check boxed values with isInstance. Other classes are returned as they are. kClass must
     * implement ClassBasedDeclarationContainer.
     */
    public static final <T> Class<T> toJavaObjectType(KClass<T> kClass) {
        Class type = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if(!type.isPrimitive()) {
            return type;
        } else {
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

    public static Point subtractPoints(Point a, Point b) {
        Point c = new Point();
        c.x = a.x - b.x;
        c.y = a.y - b.y;
        return c;
    }

    /**
     * Returns the vector from p to e, reading kindCode and groupIndex as x and y.
     */
    public static Point vectorFromPoint(Point2 e, Point p) {
        Point v = new Point();
        v.x = e.kindCode.intValue() - p.x;
        v.y = e.groupIndex.intValue() - p.y;
        return v;
    }

    public static Point vectorBetween(Point2 a, Point2 b) {
        Point v = new Point();
        v.x = a.kindCode.intValue() - b.kindCode.intValue();
        v.y = a.groupIndex.intValue() - b.groupIndex.intValue();
        return v;
    }

    public static Point addPoints(Point a, Point b) {
        Point c = new Point();
        c.x = a.x + b.x;
        c.y = a.y + b.y;
        return c;
    }

    public static Point addElementPoint(Point a, Point2 b) {
        Point c = new Point();
        c.x = a.x + b.kindCode.intValue();
        c.y = a.y + b.groupIndex.intValue();
        return c;
    }

    public static int logWarning(String message, Throwable exception) {
        return Log.w("greenDAO", message, exception);
    }

    public static int logDebug(String message) {
        return Log.d("greenDAO", message);
    }
    
    /**
     * Joins the descs with "," and no spaces, in set iteration order, so {a, b} → "a,b". An empty
     * set gives "".
     */
    public static final String joinErrorTypes(Set<? extends ErrorType> errorTypes) {
        if (errorTypes.isEmpty()) {
            return "";
        } else {
            List errorStrings = new ArrayList(collectionSizeOrDefault(errorTypes, 10));
            Iterator<? extends ErrorType> errorIterator = errorTypes.iterator();

            while (errorIterator.hasNext()) {
                ErrorType errorType = errorIterator.next();
                String errorName = errorType.desc;
                errorStrings.add(errorName);
            }

            Iterator iterator = errorStrings.iterator();
            if (iterator.hasNext()) {
                String accumulator = (String) iterator.next();

                while (iterator.hasNext()) {
                    String element = (String) iterator.next();
                    accumulator = accumulator + "," + element;
                }

                return accumulator;
            } else {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
        }
    }

    /**
     * Tests the sign of the z component of the cross product (b - a) x (c - a). In screen
     * coordinates, where y grows downward, a positive value means a → b → c turns clockwise.
     * Example: a (0,0), b (1,0), c (0,1) gives 1, so true. Collinear points give 0, so false.
     */
    public static boolean isClockwise(Point a, Point b, Point c) {

        int result = (b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y);
        return result > 0;
    }

    /**
     * Runs the same test as isClockwise with element as a, element.adjacent as b and other as c,
     * reading kindCode and groupIndex as x and y. element.adjacent must be set.
     */
    public static boolean isElementClockwise(Point2 element, Point2 other) {
        int result = (element.adjacent.kindCode.intValue() - element.kindCode.intValue()) * (other.groupIndex.intValue() - element.groupIndex.intValue())
                - (other.kindCode.intValue() - element.kindCode.intValue()) * (element.adjacent.groupIndex.intValue() - element.groupIndex.intValue());
        return result > 0;
    }
    
    /**
     * Converts a group and, recursively, every nested group. Profiles are sorted before conversion
     * so the model keeps that order. Only profiles whose getIsMutable is true are included.
     */
    public static ElementFolder toProfileGroupModel(ProfileGroup profileGroup) {
        ElementFolder model = new ElementFolder();
        model.id = profileGroup.getId();
        model.name = profileGroup.getProfileGroupName();
        model.lastModifiedDate = profileGroup.getLastModifiedDate();
        model.parentGroupId = profileGroup.getParentProfileGroupId();
        List profiles = profileGroup.getProfiles();
        ProfileChainComparator chainComparator = new ProfileChainComparator(new ProfileComparator[]{ProfileComparator.FAVORITE_SORT, ProfileComparator.LAST_MODIFIED_SORT});

        Collections.sort(profiles, new ReversedProfileComparator(chainComparator));
        if(profiles != null) {
            LinkedList<Annotation> nodes = new LinkedList<>();
            Iterator profileIterator = profiles.iterator();

            while(profileIterator.hasNext()) {
                Profile profile = (Profile) profileIterator.next();
                if(profile.getIsMutable()) {
                    nodes.add(toProfileModel(profile));
                }
            }

            model.profiles = nodes;
        }

        List<ProfileGroup> profileGroups = profileGroup.getProfileGroups();
        if(profileGroups != null) {
            LinkedList<ElementFolder> nodes = new LinkedList<>();
            Iterator<ProfileGroup> groupIterator = profileGroups.iterator();

            while(groupIterator.hasNext()) {
                ProfileGroup group = groupIterator.next();
                nodes.add(toProfileGroupModel(group));
            }

            model.groups = nodes;
        }

        return model;
    }

    public static Annotation toProfileModel(Profile profile) {
        Annotation model = new Annotation();
        model.id = profile.getId();
        model.name = profile.getProfileName();
        model.createdDate = profile.getCreatedDate();
        model.lastModifiedDate = profile.getLastModifiedDate();
        model.isFavorite = profile.getIsFavorite();
        model.setComplete(profile.getIsComplete());
        model.isMutable = profile.getIsMutable();
        model.isMetric = profile.getIsMetric();
        model.isTapered = profile.getIsTapered();
        model.parentProfileGroupId = profile.getParentProfileGroupId();
        model.note = profile.getNote();
        model.colorSide = profile.getColorSide();
        List<ProfileElement> elements = profile.getElements();
        if(elements != null) {
            LinkedList<Point2> points = new LinkedList<>();
            for (ProfileElement element : elements) {
                points.add(toProfileElementModel(element));
            }
            model.neighbors = points;
        }
        return model;
    }

    public static Point2 toProfileElementModel(ProfileElement element) {
        // The stored type number indexes ElementType.values(), so it is an ordinal. Reordering or
        // inserting enum constants changes what stored rows mean, and a number outside the range
        // throws ArrayIndexOutOfBoundsException.
        Point2 point = new Point2(ElementType.values()[element.getType().intValue()]);
        point.id = element.getId();
        point.sortOrder = element.getSortOrder();
        point.radiusAngle = element.getRadiusAngle();
        point.radius = element.getRadius();
        point.order = element.getRadiusNumSegments();
        point.profileId = element.getProfileId();
        // viewX and viewY go into kindCode and groupIndex, which the vector and orientation
        // helpers read as x and y.
        point.kindCode = element.getViewX();
        point.groupIndex = element.getViewY();
        point.viewRadius = element.getViewRadius();
        point.nodeAngle = element.getNodeAngle();
        point.nodeDimension = element.getNodeDimension();
        point.nodeDimensionRear = element.getNodeDimensionRear();
        point.nodeIsEndingDimension = element.getNodeIsEndingDimension();
        point.initialPixelInputRatio = element.getInitialPixelInputRatio();
        point.hemSize = element.getHemSize();
        point.hemType = element.getHemType();
        return point;
    }

    public static Sheet toProjectModel(Project project) {
        Sheet model = new Sheet();
        model.id = project.getId();
        model.name = project.getProjectName();
        model.lastModifiedDate = project.getLastModifiedDate();
        model.isFavorite = project.getIsFavorite();
        model.parentGroupId = project.getParentProjectGroupId();
        List<ProjectItem> projectItems = project.getProjectItem();
        if(projectItems != null) {
            ArrayList<Row> items = new ArrayList<>();
            for (ProjectItem item : projectItems) {
                items.add(toProjectItemModel(item));
            }
            model.items = items;
        }
        return model;
    }

    /**
     * Converts the same way as toProfileGroupModel, except that every project is included, with no
     * mutability filter.
     */
    public static SheetFolder toProjectGroupModel(ProjectGroup projectGroup) {
        SheetFolder model = new SheetFolder();
        model.id = projectGroup.getId();
        model.name = projectGroup.getProjectGroupName();
        model.lastModifiedDate = projectGroup.getLastModifiedDate();
        model.parentGroupId = projectGroup.getParentProjectGroupId();
        List projects = projectGroup.getProjects();
        ProjectChainComparator chainComparator = new ProjectChainComparator(new ProjectComparator[]{ProjectComparator.FAVORITE_SORT, ProjectComparator.LAST_MODIFIED_SORT});

        Collections.sort(projects, new ReversedProjectComparator(chainComparator));
        if(projects != null) {
            LinkedList<Sheet> nodes = new LinkedList<>();
            for (Object project : projects) {
                nodes.add(toProjectModel((Project) project));
            }
            model.projects = nodes;
        }

        List<ProjectGroup> projectGroups = projectGroup.getProjectGroups();
        if(projectGroups != null) {
            LinkedList<SheetFolder> nodes = new LinkedList<>();
            for (ProjectGroup group : projectGroups) {
                nodes.add(toProjectGroupModel(group));
            }
            model.groups = nodes;
        }

        return model;
    }

    public static Row toProjectItemModel(ProjectItem item) {
        Row model = new Row();
        model.id = item.getId();
        model.addedDate = item.getAddedDate();
        model.length = item.getLength();
        model.material = item.getMaterial();
        model.quantity = item.getQuantity();
        model.thickness = item.getThickness();
        model.profileId = item.getProfileId();
        model.projectId = item.getProjectId();
        model.color = item.getColor();
        return model;
    }

    public static SyncRecord toSettingsModel(Settings settings) {
        SyncRecord model = new SyncRecord();
        model.id = settings.getId();
        model.isTapered = settings.getIsTapered();
        model.isMetric = settings.getIsMetric();
        model.userAddressId = settings.getUserAddressId();
        return model;
    }

    /**
     * Returns true even when the source does not exist and nothing is copied, and false on any
     * exception. An existing destination file is overwritten.
     */
    public static boolean copyCachedImage(Long sourceId, Long destinationId, boolean showLabels) {
        Context context = GarnotoApplication.appContext;

        try {
            File source = getCachedImageFile(context, sourceId, showLabels);
            File destination = getCachedImageFile(context, destinationId, showLabels);
            if(source.exists()) {

                InputStream in = new FileInputStream(source);
                FileOutputStream out = new FileOutputStream(destination);

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1){
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();

            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes only the variant for showLabels. Returns false if the file does not exist or cannot
     * be deleted.
     */
    public static boolean deleteCachedImage(Long id, boolean showLabels) {
        Context context = GarnotoApplication.appContext;
        File file = getCachedImageFile(context, id, showLabels);

        return file.delete();
    }

    /**
     * Example: id 42 with labels gives "42showLabels.png" in the files directory, and a null id
     * gives "nullshowLabels.png". The directory path is logged on every call.
     */
    public static File getCachedImageFile(Context context, Long id, boolean showLabels) {
        GarnotoApplication.log(Log.DEBUG, context.getFilesDir().getAbsolutePath());
        return new File(context.getFilesDir(), String.valueOf(id) + (showLabels ? "showLabels" : "hideLabels") + ".png");

    }

    /**
     * Tries, in order: the app folder on external storage (only when preferExternal is set, the
     * storage is mounted and write permission is granted), then context.getCacheDir(), then a
     * fixed path built from the package name. Never returns null.
     */
    public static File getDiskCacheDir(Context context, boolean preferExternal) {

        File appCacheDir = null;
        if (preferExternal && "mounted".equals(Environment.getExternalStorageState())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            File externalCacheDir = new File(new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"), context.getPackageName());
            appCacheDir = new File(externalCacheDir, "cache");
            if (!appCacheDir.exists()) {
                if (appCacheDir.mkdirs()) {
                    try {
                        // The .nomedia file keeps the media scanner from indexing this folder. It
                        // is created only when the folder is newly made, and a failure to create
                        // it is only logged.
                        new File(appCacheDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        LogUtil.log(Log.INFO, null, "Can't create \".nomedia\" file in application external cache directory");
                    }
                } else {
                    LogUtil.log(Log.WARN, null, "Unable to create external cache directory");
                    appCacheDir = null;
                }
            }
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            LogUtil.log(Log.WARN, null, "Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * Keeps only 0x20-0x7E and drops every other byte, so the result can be shorter than length.
     * offset + length must stay within the array, and length must not be negative, because the
     * loop tests with !=.
     */
    public static String printableAscii(byte[] hex, int offset, int length) {
        String result;
        StringBuffer sb = new StringBuffer();

        for (int i = offset; i != offset + length; i++) {
            if (hex[i] >= ' ' && hex[i] <= '~') {
                sb.append((char) hex[i]);
            }
        }
        result = sb.toString();

        return result;
    }

    /**
     * Decodes UTF-8 in two passes: the first counts the chars needed and the second fills them, so
     * both passes must classify lead bytes the same way. Continuation bytes are not checked. A
     * sequence cut off at the end of the array throws ArrayIndexOutOfBoundsException in the second
     * pass. Bytes that start no multi-byte sequence, including stray bytes 0x80-0xBF, become the
     * char with the same value.
     */
    public static String fromUtf8Bytes(byte[] bytes) {
        int index = 0;
        int charCount = 0;

        while (index < bytes.length) {
            charCount++;
            // Masks are tested from the longest sequence to the shortest, because a four-byte lead
            // byte also matches the three- and two-byte masks.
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

        char[] chars = new char[charCount];
        index = 0;
        int position = 0;

        while (index < bytes.length) {
            char ch;

            if ((bytes[index] & 0xf0) == 0xf0) {
                // Example: F0 9F 98 80 gives 0x1F600, and minus 0x10000 that is 0xF600. Then high
                // = 0xD800 | 0x3D = 0xD83D and low = 0xDC00 | 0x200 = 0xDE00.
                int codePoint = (((bytes[index] & 0x03) << 18) | ((bytes[index + 1] & 0x3f) << 12)
                        | ((bytes[index + 2] & 0x3f) << 6) | (bytes[index + 3] & 0x3f)) - 0x10000;
                char high = (char) (0xd800 | (codePoint >> 10));
                char low = (char) (0xdc00 | (codePoint & 0x3ff));
                chars[position++] = high;
                ch = low;
                index += 4;
            } else if ((bytes[index] & 0xe0) == 0xe0) {
                ch = (char) (((bytes[index] & 0x0f) << 12) | ((bytes[index + 1] & 0x3f) << 6) | (bytes[index + 2] & 0x3f));
                index += 3;
            } else if ((bytes[index] & 0xd0) == 0xd0) {
                ch = (char) (((bytes[index] & 0x1f) << 6) | (bytes[index + 1] & 0x3f));
                index += 2;
            } else if ((bytes[index] & 0xc0) == 0xc0) {
                ch = (char) (((bytes[index] & 0x1f) << 6) | (bytes[index + 1] & 0x3f));
                index += 2;
            } else {
                ch = (char) (bytes[index] & 0xff);
                index += 1;
            }

            chars[position++] = ch;
        }

        return new String(chars);
    }

    /**
     * Writes 4 bytes at offset..offset+3, most significant first, so 0x01020304 gives 01 02 03 04.
     * The array needs at least offset + 4 bytes.
     */
    public static void intToBigEndian(int value, byte[] bytes, int offset) {
        bytes[offset] = (byte) (value >>> 24);
        bytes[++offset] = (byte) (value >>> 16);
        bytes[++offset] = (byte) (value >>> 8);
        bytes[++offset] = (byte) value;
    }

    /**
     * Writes "type=value", using the symbol from oidSymbols when the type has one and the type's
     * identifier otherwise.
     */
    public static void appendAttribute(StringBuffer sb, AttributeTypeAndValue typeAndValue, Hashtable oidSymbols) {

        String sym = (String) oidSymbols.get(typeAndValue.type);
        if (sym != null) {
            sb.append(sym);
        } else {
            sb.append(typeAndValue.type.identifier);
        }

        sb.append('=');
        sb.append(rdnToString(typeAndValue.value));
    }


    /**
     * Formats a value for a distinguished-name string. String values are written as text, with a
     * leading '#' escaped so it is not read back as hex. Other values become '#' followed by the
     * hex of their DER encoding. Then each of , " \ + = < > ; gets a backslash in front. Examples:
     * "a,b" → "a\,b", "#x" → "\#x".
     */
    public static String rdnToString(AttributeValue attrValue) {

        StringBuffer sb = new StringBuffer();

        if (attrValue instanceof Asn1StringValue && !(attrValue instanceof Asn1RdnStringType)) {

            String string = ((Asn1StringValue) attrValue).getString();

            if (string.length() > 0 && (string.charAt(0) == '#')) {
                sb.append("\\" + string);
            } else {
                sb.append(string);
            }

        } else {

            sb.append('#');
            byte[] hexEncoded = HexCodec.encode(attrValue.toPrimitive().getDerEncoded());
            char[] chars = new char[hexEncoded.length];
            for (int i = 0; i != chars.length; i++) {

                chars[i] = (char) (hexEncoded[i] & 0xff);
            }
            sb.append(new String(chars));

        }

        int end = sb.length();
        int index = 0;

        // Skips the backslash just added before '#', so that it is not escaped a second time.
        if (sb.length() >= 2 && sb.charAt(index) == '\\' && sb.charAt(index + 1) == '#') {
            index += 2;
        }

        while (index != end) {
            if ((sb.charAt(index) == ',') || (sb.charAt(index) == '"') || (sb.charAt(index) == '\\') || (sb.charAt(index) == '+') || (sb.charAt(index) == '=') || (sb.charAt(index) == '<') || (sb.charAt(index) == '>') || (sb.charAt(index) == ';')) {
                // After the insert, index moves past the escaped character and end grows by one,
                // because the buffer is now longer.
                sb.insert(index, "\\");
                index++;
                end++;
            }

            index++;
        }

        return sb.toString();
    }
    
    /**
     * Returns "unknown object type ..." for anything that is not ASN.1, rather than throwing.
     */
    public static String dumpAsn1Object(Object o) {
        StringBuffer buf = new StringBuffer();
        if (o instanceof Asn1Primitive) {
            appendAsn1Node("", false, (Asn1Primitive) o, buf);
        } else if (o instanceof Asn1Encodable) {
            appendAsn1Node("", false, ((Asn1Encodable)o).toAsn1Primitive(), buf);
        } else {
            return "unknown object type " + o.toString();
        }
        return buf.toString();
    }
    
    /**
     * Appends one line per node. It recurses into sequences, sets, tagged and external objects,
     * adding four spaces of indent per level, and dump adds hex dumps of octet and bit strings.
     * The first matching branch wins, so the order of the instanceof checks decides the label. In
     * sequences, null entries and entries equal to Asn1Null print as "NULL"; in sets only null
     * entries do.
     */
    public static void appendAsn1Node(String indent, boolean dump, Asn1Primitive obj, StringBuffer buf) {
        String nl = System.getProperty("line.separator");
        if (obj instanceof Asn1Sequence) {
            Enumeration e = ((Asn1Sequence)obj).getObjects();
            String tab = indent + "    ";

            buf.append(indent);
            if (obj instanceof BerSequence) {
                buf.append("BER Sequence");
            } else if (obj instanceof DerSequence)
            {
                buf.append("DER Sequence");
            } else {
                buf.append("Sequence");
            }

            buf.append(nl);

            while (e.hasMoreElements()) {
                Object o = e.nextElement();

                if (o == null || o.equals(new Asn1Null())) {
                    buf.append(tab);
                    buf.append("NULL");
                    buf.append(nl);
                } else if (o instanceof Asn1Primitive) {
                    appendAsn1Node(tab, dump, (Asn1Primitive) o, buf);
                } else {
                    appendAsn1Node(tab, dump, ((Asn1Encodable)o).toAsn1Primitive(), buf);
                }
            }
        } else if (obj instanceof TaggedObject) {
            String tab = indent + "    ";

            buf.append(indent);
            if (obj instanceof BerTaggedObject) {
                buf.append("BER Tagged ");
            } else {
                buf.append("Tagged ");
            }

            TaggedBase o = (TaggedBase) obj;

            buf.append("[").append(Integer.toString(o.tagNo)).append(']');

            if (!o.explicit) {
                buf.append(" IMPLICIT "); // implicitly tagged
            }

            buf.append(nl);
            appendAsn1Node(tab, dump, o.getObject(), buf);
        } else if (obj instanceof BerSet) {
            Enumeration e = ((Asn1Set)obj).getObjects();
            String tab = indent + "    ";

            buf.append(indent);
            buf.append("BER Set");
            buf.append(nl);

            while (e.hasMoreElements()) {
                Object o = e.nextElement();

                if (o == null) {
                    buf.append(tab);
                    buf.append("NULL");
                    buf.append(nl);
                } else if (o instanceof Asn1Primitive) {
                    appendAsn1Node(tab, dump, (Asn1Primitive) o, buf);
                } else {
                    appendAsn1Node(tab, dump, ((Asn1Encodable)o).toAsn1Primitive(), buf);
                }
            }
        } else if (obj instanceof DerSet) {
            Enumeration e = ((Asn1Set)obj).getObjects();
            String tab = indent + "    ";

            buf.append(indent);
            buf.append("DER Set");
            buf.append(nl);

            while (e.hasMoreElements()) {
                Object o = e.nextElement();

                if (o == null) {
                    buf.append(tab);
                    buf.append("NULL");
                    buf.append(nl);
                } else if (o instanceof Asn1Primitive) {
                    appendAsn1Node(tab, dump, (Asn1Primitive) o, buf);
                } else {
                    appendAsn1Node(tab, dump, ((Asn1Encodable)o).toAsn1Primitive(), buf);
                }
            }
        } else if (obj instanceof ObjectIdentifier) {
            ObjectIdentifier oid = (ObjectIdentifier)obj;

            buf.append(indent + "ObjectIdentifier(" + oid.identifier + ")" + nl);
        } else if (obj instanceof Asn1Boolean) {
            Asn1Boolean bt = (Asn1Boolean) obj;

            buf.append(indent + "Boolean(" + (bt.isTrue()) + ")" + nl);
        } else if (obj instanceof Asn1Integer) {
            Asn1Integer i = (Asn1Integer) obj;

            buf.append(indent + "Integer(" + (i.getValue()) + ")" + nl);
        } else if (obj instanceof OctetString) {
            OctetStringBase oct = (OctetStringBase)obj;

            buf.append(indent + "BER Constructed Octet String" + "[" + oct.getOctets().length + "] ");
            if (dump) {
                buf.append(hexDump(indent, oct.getOctets()));
            } else {
                buf.append(nl);
            }

        } else if (obj instanceof DerOctetStringMarker) {
            OctetStringBase oct = (OctetStringBase)obj;

            buf.append(indent + "DER Octet String" + "[" + oct.getOctets().length + "] ");
            if (dump) {
                buf.append(hexDump(indent, oct.getOctets()));
            } else {
                buf.append(nl);
            }

        } else if (obj instanceof DerBitString) {
            DerBitString bt = (DerBitString) obj;

            buf.append(indent + "DER Bit String" + "[" + bt.data.length + ", " + bt.padBits + "] ");
            if (dump) {
                buf.append(hexDump(indent, bt.data));
            } else {
                buf.append(nl);
            }
        } else if (obj instanceof Ia5String) {
            Ia5String s = (Ia5String) obj;

            buf.append(indent + "IA5String(" + s.string + ") " + nl);
        } else if (obj instanceof Utf8String) {
            Utf8String s = (Utf8String) obj;

            buf.append(indent + "UTF8String(" + s.string + ") " + nl);
        } else if (obj instanceof PrintableString) {
            PrintableString s = (PrintableString) obj;

            buf.append(indent + "PrintableString(" + s.string + ") " + nl);
        } else if (obj instanceof VisibleString) {
            VisibleString s = (VisibleString) obj;

            buf.append(indent + "VisibleString(" + s.string + ") " + nl);
        } else if (obj instanceof BmpString) {
            BmpString s = (BmpString) obj;

            buf.append(indent + "BMPString(" + s.string + ") " + nl);
        } else if (obj instanceof T61String) {
            T61String s = (T61String) obj;

            buf.append(indent + "T61String(" + s.string + ") " + nl);
        } else if (obj instanceof UtcTime) {
            UtcTime t = (UtcTime) obj;

            buf.append(indent + "UTCTime(" + t.getTime() + ") " + nl);
        } else if (obj instanceof GeneralizedTime) {
            GeneralizedTime t = (GeneralizedTime) obj;

            buf.append(indent + "GeneralizedTime(" + t.getTime() + ") " + nl);
        } else if (obj instanceof UnknownObject) {
            UnknownObject un = (UnknownObject) obj;

            buf.append(indent + "Unknown " + Integer.toString(un.tag, 16) + " " + new String(HexCodec.encode(un.data)) + nl);
        } else if (obj instanceof BerObject) {
            buf.append(appendApplicationSpecific("BER", indent, dump, obj, nl));
        } else if (obj instanceof ApplicationSpecificObject) {
            buf.append(appendApplicationSpecific("DER", indent, dump, obj, nl));
        } else if (obj instanceof Asn1Enumerated) {
            Asn1Enumerated en = (Asn1Enumerated) obj;
            buf.append(indent + "DER Enumerated(" + en.getValue() + ")" + nl);
        } else if (obj instanceof ExternalObject) {
            ExternalObject ext = (ExternalObject) obj;
            buf.append(indent + "External " + nl);
            String tab = indent + "    ";
            if (ext.directReference != null) {
                buf.append(tab + "Direct Reference: " + ext.directReference.identifier + nl);
            }
            if (ext.indirectReference != null) {
                buf.append(tab + "Indirect Reference: " + ext.indirectReference.toString() + nl);
            }
            if (ext.dataValueDescriptor != null) {
                appendAsn1Node(tab, dump, ext.dataValueDescriptor, buf);
            }
            buf.append(tab + "Encoding: " + ext.encoding + nl);
            appendAsn1Node(tab, dump, ext.externalContent, buf);
        } else {
            buf.append(indent + obj.toString() + nl);
        }
    }

    /**
     * Primitive contents are printed as hex on a single line.
     */
    public static String appendApplicationSpecific(String type, String indent, boolean dump, Asn1Primitive obj, String nl) {
        ApplicationSpecificObject app = (ApplicationSpecificObject) obj;
        StringBuffer buf = new StringBuffer();

        if (app.isConstructed) {
            try {
                // Tag 16 is the universal SEQUENCE tag, so constructed contents are read as a
                // sequence and each element is printed one level deeper. A parse failure appends
                // the exception text instead of the header and elements.
                Asn1Sequence s = Asn1Sequence.getInstance(app.getObject(16));
                buf.append(indent + type + " ApplicationSpecific[" + app.applicationTag + "]" + nl);
                for (Enumeration e = s.getObjects(); e.hasMoreElements(); ) {
                    appendAsn1Node(indent + "    ", dump, (Asn1Primitive) e.nextElement(), buf);
                }
            } catch (IOException e) {
                buf.append(e);
            }
            return buf.toString();
        } else {
            return indent + type + " ApplicationSpecific[" + app.applicationTag + "] (" + new String(HexCodec.encode(app.contents)) + ")" + nl;
        }
    }

    /**
     * Builds lines of 32 bytes, each made of indent plus four spaces, the hex, four spaces, then
     * the printable ASCII. The last line is padded with two spaces per missing byte so its ASCII
     * column lines up. Example: 40 bytes give one full line and one line of 8 bytes with 48 spaces
     * of padding. The output starts with a line break, so an empty array gives only that break.
     */
    public static String hexDump(String indent, byte[] bytes) {
        String nl = System.getProperty("line.separator");
        StringBuffer buf = new StringBuffer();
        String tab = indent + "    ";
        buf.append(nl);
        for (int i = 0; i < bytes.length; i += 32) {
            if (bytes.length - i > 32) {
                buf.append(tab);
                buf.append(new String(HexCodec.encodeRange(bytes, i, 32)));
                buf.append("    ");
                buf.append(printableAscii(bytes, i, 32));
                buf.append(nl);
            } else {
                buf.append(tab);
                buf.append(new String(HexCodec.encodeRange(bytes, i, bytes.length - i)));
                for (int j = bytes.length - i; j != 32; j++) {
                    buf.append("  ");
                }
                buf.append("    ");
                buf.append(printableAscii(bytes, i, bytes.length - i));
                buf.append(nl);
            }
        }

        return buf.toString();
    }

    /**
     * Stops at the first differing byte. The null rules are the same as in constantTimeEquals.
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
     * Every byte is visited even after a difference is found, so the loop count depends only on
     * the length, not on where the arrays differ. Arrays of unequal length return early. The same
     * reference, including two nulls, counts as equal; a single null does not.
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
            nonEqual |= (section[i] ^ challenge[i]);
        }

        return nonEqual == 0;
    }

    /**
     * A null array gives 0 and an empty array gives 1. Bytes are folded from last to first and are
     * sign-extended before the XOR, so a negative byte flips the upper 24 bits. Example: {1} gives
     * 2 * 257 = 514, then 514 ^ 1 = 515. The multiplication wraps on overflow.
     */
    public static int hashBytes(byte[] property) {
        if (property == null) {
            return 0;
        }
        int hash = property.length + 1;
        for (int i = property.length - 1; i >= 0; --i) {
            hash *= 257;
            hash ^= property[i];
        }
        return hash;
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        boolean result = str == null || str.length() == 0;
        return result;
    }

    /**
     * Normalizes a name value for comparison: it trims, lowercases ASCII letters and collapses
     * runs of spaces into one. Example: "  Foo   Bar " → "foo bar". A '#'-prefixed hex value is
     * decoded and replaced by its text when it is a string type. Hex that cannot be decoded throws
     * IllegalStateException, and other decoded types keep the lowercased hex.
     */
    public static String normalizeDn(String dn) {
        String dName = toLowerAscii(dn.trim());

        StringBuffer dBuilder = new StringBuffer();
        int dLength;

        if (dName.length() > 0 && dName.charAt(0) == '#') {
            Asn1Object datum = null;
            try {
                datum = Asn1Object.fromByteArray(HexCodec.decode(dName.substring(1)));
            } catch (IOException e) {
                throw new IllegalStateException("unknown encoding in name: " + e);
            }

            if (datum instanceof Asn1StringValue) {
                dName = toLowerAscii(((Asn1StringValue)datum).getString().trim());
            }
        }

        dLength = dName.length();

        if (dLength != 0) {
            char mark = dName.charAt(0);
            dBuilder.append(mark);
            for (int index = 1; index < dLength; index++) {
                char current = dName.charAt(index);
                if (!(mark == ' ' && current == ' ')) {
                    dBuilder.append(current);
                }
                mark = current;
            }
        }

        return dBuilder.toString();
    }

    /**
     * Maps only A-Z, so unlike String.toLowerCase() the result does not depend on the default
     * locale. Returns the same instance when nothing changed.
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

        if (dirty) {
            return new String(letters);
        } else {
            return in;
        }
    }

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
     * but adds 0. model.neighbors must not be null.
     */
    public static int countSegmentBalance(Annotation model) {
        int segments = 0;
        int order = 0;
        int nodeOffset = 0;

        for(Point2 point : model.neighbors) {
            if(point.isRadius()) {
                ++segments;
                if(point.order != null) {
                    order += point.order.intValue();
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
     * nearest HintProvider ancestor into info, so input methods still get a hint. The search stops
     * at the first provider or at the first parent that is not a View. The connection is returned
     * unchanged.
     */
    public static InputConnection onCreateInputConnection(InputConnection connection, EditorInfo info, View view) {
        if (connection != null && info.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof HintProvider) {
                    info.hintText = ((HintProvider) parent).getHint();
                    break;
                }
            }
        }
        return connection;
    }

    /**
     * Returns what registerReceiver returns (a matching sticky intent, or null), or null when
     * registration fails, so a null result alone does not show a failure. logger may be null.
     */
    public static final Intent registerReceiverSafe(Context context, BroadcastReceiver receiver, IntentFilter filter, ErrorLogger logger) {
        try {
            // lets the RemoteException handler below compile
            if (false) {
                throw (RemoteException) null;
            }
            return context.registerReceiver(receiver, filter);
        } catch (SecurityException e) {
            if (logger != null) {
                logger.warn("Failed to register receiver", e);
            }

            return null;
        } catch (RemoteException e) {
                if (logger != null) {
                    logger.warn("Failed to register receiver", e);
                }

                return null;
        } catch (IllegalArgumentException e) {
                if (logger != null) {
                    logger.warn("Failed to register receiver", e);
                }

                return null;
        }
    }


     /**
      * Reads until the end of the stream in 8192-char chunks. The reader is not closed.
      */
     public static final String readAll(Reader reader) throws IOException {
        StringWriter buffer;
        int bytesRead;
        int localBufferSize = 8192;
        char[] localBuffer;

        buffer = new StringWriter();
        localBuffer = new char[localBufferSize];
        bytesRead = reader.read(localBuffer);

        while (bytesRead >= 0) {
            buffer.write(localBuffer, 0, bytesRead);
            bytesRead = reader.read(localBuffer);
        }

        String string = buffer.toString();
        return string;
    }

    
    /**
     * Closes closeable without hiding an earlier failure, and ignores a null closeable. With no
     * cause, a close failure is thrown as is. With a cause, the close failure is attached to cause
     * when the runtime allows it and is otherwise dropped. Nothing is thrown in that case, because
     * the caller is already rethrowing cause.
     */
    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if(closeable != null) {
                if(cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeException) {
                        // attach the close failure to the original cause where the runtime supports it
                        Method addSuppressed = PlatformImplementations.ReflectAddSuppressedMethod.method;
                        if (addSuppressed != null) {
                            addSuppressed.invoke(cause, closeException);
                        }
                    }

                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    public static final Object wrapFailure(Throwable e) {

        return new Result.Failure(e);


    }
    
    /**
     * The unchecked cast lets a checked Throwable leave a method that does not declare it, and the
     * exception is thrown unchanged. The RuntimeException return type exists only so callers can
     * write "throw rethrow(e)" and the compiler treats that path as ending. The method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
    }
    
    /**
     * Without smooth scrolling, returns the index of the first visible item, counted from the end
     * when reverseLayout is set. With it, returns that index times the average pixel size of the
     * visible items, plus how far the first child sits before the start padding. Example: children
     * 10-14 spanning 500 px (100 px each), with the first child 30 px above the padding, give 10 *
     * 100 + 30 = 1030. Returns 0 with no children, no items or a missing child.
     */
    public static int computeScrollOffset(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled, boolean reverseLayout) {
        int startPosition;
        int endPosition;

        if(layoutManager.getChildCount() == 0 || state.getItemCount() == 0
                || startChild  == null || endChild == null) {
            return 0;
        } else  {

            startPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
            endPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild));
            int minPosition;
            if(reverseLayout) {
                minPosition = Math.max(0, state.getItemCount() - endPosition - 1);
            } else {
                minPosition = Math.max(0, startPosition);
            }

            if(!smoothScrollbarEnabled) {
                return minPosition;
            } else {
                return Math.round((float)minPosition * ((float)Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)) / (float) (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1)) + (float)(orientation.getStartAfterPadding() - orientation.getDecoratedStart(startChild)));
            }
        }
    }
    
    /**
     * With smooth scrolling, returns the average pixel size of the visible items times the item
     * count; 500 px over 5 items with 50 items gives 5000. Without it, returns the item count.
     */
    public static int computeScrollExtent(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if(layoutManager.getChildCount() == 0 || state.getItemCount() == 0
                || startChild  == null || endChild == null) {
            return 0;
        } else if(!smoothScrollbarEnabled) {
            return state.getItemCount();
        } else {
            return (int)((float)(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)) / (float)(Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) * (float)state.getItemCount());
        }
    }
    
    /**
     * Without smooth scrolling, returns the number of items from startChild to endChild inclusive.
     * With it, returns their pixel span, capped at the total space.
     */
    public static int measureVisibleSpan(RecyclerView.State state, OrientationHelper orientation, View startChild, View endChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if ((layoutManager.getChildCount() == 0) || (state.getItemCount() == 0)
                ||  (startChild  == null)  || (endChild  == null)) {
            return 0;
        } else {
            int extend;
            if (!smoothScrollbarEnabled)
                return (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1);
            else {
                extend = (orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild));
                return Math.min(orientation.getTotalSpace(), extend);
            }
        }
    }

    /**
     * Checked exceptions from toStream propagate unchanged through rethrow. baos is closed last,
     * after the stream that writes into it.
     */
    public static final byte[] serializeToBytes(JsonStream.Streamable streamable) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Throwable outerCause = null;

            try {
                JsonStream stream = new JsonStream(new BufferedWriter(new PrintWriter(baos), 8192));
                Throwable cause = null;

                try {
                    streamable.toStream(stream);
                } catch (Throwable e) {
                    cause = e;
                    throw e;
                } finally {
                    // Closing the stream here, before toByteArray below, flushes the 8192-char
                    // BufferedWriter through the PrintWriter into baos. Reading the array before
                    // the close would return only what had already been flushed, often nothing.
                    closeFinally(stream, cause);
                }

                byte[] byteArray = baos.toByteArray();
                return byteArray;
            } catch (Throwable e) {
                outerCause = e;
                throw e;
            } finally {
                closeFinally(baos, outerCause);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    /**
     * Compares both the upper- and lower-case forms, because some characters map to one case form
     * but not back.
     */
    public static final boolean charsEqual(char first, char other, boolean ignoreCase) {
        if (first == other) {
            return true;
        } else {
            return !ignoreCase?false:(Character.toUpperCase(first) == Character.toUpperCase(other) || Character.toLowerCase(first) == Character.toLowerCase(other));
        }
    }

    /**
     * Example: 180 → π.
     */
    public static double degreesToRadians(double deg) {
        return deg * 2.0 * Math.PI / 360.0;
    }

    /**
     * Rotates about the origin by angle degrees; positive angles turn +x toward +y, which is
     * clockwise on screen. Example: 90 applied to (1,0) gives (0,1). The rounding absorbs cos(90°)
     * coming out near 6e-17 rather than 0.
     */
    public static Point rotatePoint(double angle, Point point) {
        double radAngle = degreesToRadians(angle);
        Point rotated = new Point();
        rotated.x = (int) Math.round(((double) point.x * Math.cos(radAngle) - (double)point.y * Math.sin(radAngle)));
        rotated.y = (int) Math.round(((double)point.x * Math.sin(radAngle) + (double)point.y * Math.cos(radAngle)));

        return rotated;
    }

    /**
     * From API 26 the platform tooltip is used. Below that, a pending tooltip for this view is
     * cancelled first. Null or empty text hides a visible tooltip and clears the view's long-click
     * and hover listeners, including ones set elsewhere.
     */
    public static void setTooltip(View view, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 26)
            view.setTooltipText(text);
        else {
            TooltipHandler handler = TooltipHandler.pendingHandler;
            if (handler != null && handler.anchor == view) {
                TooltipHandler.setPendingHandler((TooltipHandler) null);
            }

            if (text == null || TextUtils.isEmpty(text)) {
                handler = TooltipHandler.activeHandler;
                if (handler != null && handler.anchor == view) {
                    handler.hide();
                }

                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                new TooltipHandler(view, text);
            }
        }
    }

    
    /**
     * Returns true only when a progress listener exists, the update was not posted (sync loading,
     * an interrupted task or a not-actual task) and less than 75% is done. Example: 50 of 100
     * gives 50 < 75. A null listener gives false, and a max of 0 throws ArithmeticException.
     * listener must be a LoadingView.
     */
    public static boolean isProgressBelowThreshold(CopyListener listener, int progress, int max) {
        if(listener != null) {
            LoadingView loadingView = (LoadingView)listener;
            boolean continueLoading;
            if(loadingView.progressListener != null) {
                boolean posted;

                if(!loadingView.settings.syncLoading && !loadingView.isTaskInterrupted() && !loadingView.isTaskNotActual()) {
                    loadingView.handler.post(new ProgressRunnable(loadingView, progress, max));
                    posted = true;
                } else {
                    posted = false;
                }

                continueLoading = posted;
            } else {
                continueLoading = true;
            }

            if(!continueLoading && progress * 100 / max < 75) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Accepts a comma as the decimal separator, so "2,5" → 2.5. Empty input throws
     * StorageException, and text that is not a number throws NumberFormatException. A value below
     * the unit's minimum sets an error on the field and throws NetworkException.
     */
    public static Double parseDimension(Context context, EditText dimensionInput, boolean mIsMetric) throws StorageException, NetworkException {

        Double val;
        String input = dimensionInput.getText().toString();

        if(!input.isEmpty()) {
            input = input.replace(',','.');
            val = Double.parseDouble(input);
        } else {
            throw new StorageException();
        }

        TypedValue tv = new TypedValue();
        if (mIsMetric) {
            context.getResources().getValue(R.dimen.minimal_dimension_mm, tv, true);
            float min = tv.getFloat();
            int max = context.getResources().getInteger(R.integer.maximal_dimension_mm);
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
     * Parses the same way as parseDimension. An angle above max is replaced by 180, with a dialog;
     * for example, with a max of 170, 175 becomes 180. An input of exactly 180 is returned
     * unchanged.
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

        int min = context.getResources().getInteger(R.integer.minimal_node_angle);
        int max = context.getResources().getInteger(R.integer.maximal_node_angle);
        if(val < min){
            angleInput.setError(String.format(context.getString(R.string.error_node_angle_too_small), min));
            throw new NetworkException();
        } else if(val > max && val != 180.0) {
            // The returned value and the field text both become 180, so they stay consistent.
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
     * Both bounds are inclusive. A value out of range sets an error on the field and throws
     * NetworkException.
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

        if(mIsMetric) {
            if(val < minMm || val > maxMm) {
                radiusInput.setError(String.format(context.getString(R.string.error_radius_mm_out_of_range), minMm, maxMm));
                throw new NetworkException();
            }
        } else {
            // The imperial minimum is read as a float, so both sides are compared in thousandths
            // after rounding. As a float, 0.1f is 0.100000001..., so an entered 0.1 would fail a
            // direct comparison; rounded, both are 100.
            if(Math.round(val * 1000) < Math.round(minIn * 1000) || val > maxIn) {
                radiusInput.setError(String.format(context.getString(R.string.error_radius_in_out_of_range), minIn, maxIn));
                throw new NetworkException();
            }
        }

        return val;
    }

    /**
     * Empty input throws StorageException. Zero and negative values throw NetworkException.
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
     * Returns null when the service is missing, is not an ActivityManager, or the lookup throws a
     * RuntimeException.
     */
    public static final ActivityManager getActivityManager(Context context) {
        ActivityManager manager = null;

        try {
            Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
            if(!(service instanceof ActivityManager)) {
                service = manager;
            }

            manager = (ActivityManager)service;
        } catch (RuntimeException e) {
        }

        return manager;
    }

    /**
     * A null collection counts as containing null.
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
