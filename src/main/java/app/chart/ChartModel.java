/*
 * Wraps a TimedChartInfo as a node in a graph of chart models, registers itself as an observer of
 * the info's store, and relays store callbacks as named events through the inherited notifyObject.
 * Links run both ways: linkParent adds to this model's parents and parentReady lists and adds this
 * model as a child of the parent. Range, label and pending changes can then be pushed down through
 * children or up through parents. Each parent has a ready flag, and a _CI_READY event fires once
 * this model is pending and all parents are ready; the flags are then reset. clearResource unlinks
 * both directions, stops observing the store and marks the model inactive.
 */
package app.chart;

import com.valletro.struc.DataObserver;
import com.valletro.struc.ObservableDataSet;
import com.valletro.struc.ProductType;
import com.valletro.struc.idata2.TimedChartInfo;

import app.core.Clearable;
import app.filter.FieldFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class ChartModel<T extends TimedChartInfo> extends SecurityFlags implements DataObserver, Clearable, Cloneable {

    protected CharSequence label;

    protected Object userData;
    /**
     * Models this one derives from, in link order. Index i lines up with parentReady index i.
     * Created lazily by linkParent under parentLock.
     */
    protected List<ChartModel> parents;
    /**
     * Models that linked this one as a parent. Created lazily by addChild and walked by label,
     * range and pending propagation.
     */
    protected List<ChartModel> children;
    protected T info = null;
    /**
     * Moved to btime only by a dataAdded batch whose span equals windowSize.
     */
    public int currentIndex;
    /**
     * Row size of the info's field spec, refreshed by setInfo. dataAdded and dataUpdated compare
     * etime - btime against it to choose between the plain event and the one ending in S.
     */
    protected int windowSize;
    /**
     * Per-parent flag set by markParentReady and cleared by resetDirty. A true slot lets
     * checkAllReady skip asking that parent.
     */
    protected List<Boolean> parentReady;
    protected boolean active = true;
    /**
     * A distinct object per model, handed out by getLock. clone replaces it, so copies get their
     * own.
     */
    protected Object updateLock;
    protected boolean pending = false;
    protected boolean forced = false;
    /**
     * Set whenever pending is set to true and cleared by resetDirty. With pending false, it alone
     * keeps checkAllReady from returning false at once.
     */
    protected boolean needsUpdate = false;
    /**
     * Stops _CI_READY from firing again until pending is set to false.
     */
    protected boolean readyNotified = false;
    protected boolean selected = false;
    private Map<CharSequence, Object> extras = new HashMap<CharSequence, Object>();
    /**
     * Taken from the info's period and indicator type in the constructor. setInfo does not refresh
     * them. updateRange tests firstIndex.
     */
    private int firstIndex, lastIndex;
    private Object childLock = new Object();
    private Object parentLock = new Object();
    /**
     * Static, so every model, clones included, synchronizes propagatePending on this one monitor.
     */
    private static final Object OBSERVER_LOCK = new Object();
    private Object observerLock = OBSERVER_LOCK;
    private ReentrantLock lock = new ReentrantLock();

    /**
     * The updateLock is created before the null check. A null argument throws
     * NullPointerException. Otherwise setInfo registers this model on the store and emits _CI_IT
     * before the indices are read from the info.
     */
    public ChartModel(T wrappedChartInfo) {
        this.updateLock = createLock();
        if (wrappedChartInfo == null) {
            final NullPointerException nullPointerException =
                    new NullPointerException("Missing 'wrapped info' in the arguments");
            throw nullPointerException;
        } else {
            setInfo(wrappedChartInfo);
            firstIndex = this.info.getPeriod();
            lastIndex = this.info.getIndicatorType();
        }
    }

    /**
     * Tests the flags in fixed order (stock, warrant, CBBC, futures, index) and returns the first
     * that holds, so a model flagged both warrant and futures gives WARRANT. With no flag set it
     * falls back to STOCK.
     */
    static ProductType resolveProductType(final ChartModel self) {
        ProductType productType = ProductType.STOCK;
        if (self.isStock())
            return ProductType.STOCK;
        else if (self.isWarrant())
            return ProductType.WARRANT;
        else if (self.isCbbc())
            return ProductType.CBBC;
        else if (self.isFutures())
            return ProductType.FUTURES;
        else if (self.isIndex())
            return ProductType.INDEX;
        return productType;
    }

    /**
     * new String yields a fresh object on each call, unlike a literal, which Java interns and
     * shares, so each lock is a separate monitor.
     */
    private static Object createLock() {
        return new String("Update Lock");
    }

    /**
     * Writes the description on the info, not the label field, then recurses depth-first so every
     * descendant's info gets the same text.
     */
    public final void setLabelRecursive(CharSequence label) {
        this.info.setDescription(label);
        if (children != null) {
            final int size = children.size();
            for (int i = 0; i < size; i++) {
                ChartModel model = children.get(i);
                model.setLabelRecursive(label);
            }
        }
    }

    /**
     * Acts only when firstIndex lies outside startTime..endTime. For example, firstIndex 5 with
     * range 10..20 rewrites the description and, if recursive, sets pending on the subtree; 15
     * does nothing. Children are visited either way, and the result reflects only this model.
     */
    @Deprecated
    public final boolean updateRange(final CharSequence chartDescription, final int startTime, final int endTime, boolean recursive) {
        boolean periodIndented = false;
        if (firstIndex < startTime || firstIndex > endTime) {
            info.setDescription(chartDescription);
            if (recursive)
                setPendingRecursive(true);
            periodIndented = true;
        }
        if (children == null)
            return periodIndented;
        final int size = children.size();
        ChartModel model;
        for (int i = 0; i < size; i++) {
            model = children.get(i);
            model.updateRange(chartDescription, startTime, endTime, recursive);
        }
        return periodIndented;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * The message carries toString, that is ref count, key value, type code, hash and the info
     * text.
     */
    protected final void throwInvalidState() {
        final IllegalStateException illegalStateException =
                new IllegalStateException("Active model state is invalid: " + toString());
        throw illegalStateException;
    }

    public void applyProductType() {
        if (this.info != null)
            this.info.setDataType(ChartModel.resolveProductType(this));
    }

    /**
     * Marks the first parents slot holding model by identity. false never clears a slot; only
     * resetDirty does. When model is not a parent, as when propagatePending passes this model
     * itself at the root, nothing changes.
     */
    final void markParentReady(final ChartModel<T> model, boolean ready) {
        if (!ready || parents == null)
            return;
        final int size = parents.size();
        for (int i = 0; i < size; i++) {
            if (parents.get(i) == model) {
                parentReady.set(i, Boolean.TRUE);
                return;
            }
        }
    }

    /**
     * Reads only the first and last parents: start is the smaller group start, end the larger
     * group end. For example, parents spanning 100..200 and 150..300 give 100..300. Middle parents
     * are ignored, and one parent serves as both ends.
     */
    protected void refreshRange() {
        if (parents == null || parents.size() == 0)
            return;
        final int size = parents.size();
        final ChartModel modelFirst = parents.get(0);
        final ChartModel modelLast = parents.get(Math.max(0, size - 1));
        final int btime = Math.min(modelFirst.getInfo().getGroupStartTime(), modelLast.getInfo().getGroupStartTime());
        final int etime = Math.max(modelFirst.getInfo().getGroupEndTime(), modelLast.getInfo().getGroupEndTime());
        applyRange(btime, etime, true);
    }

    /**
     * Writes the same bounds into this info and, when recursive, into every descendant
     * depth-first.
     */
    private void applyRange(final int btime, final int etime, boolean recursive) {
        this.info.updateGroupStartTime(btime);
        this.info.updateGroupEndTime(etime);
        if (children != null && recursive) {
            final int size = children.size();
            for (int i = 0; i < size; i++) {
                children.get(i).applyRange(btime, etime, recursive);
            }
        }
    }

    /**
     * Null is ignored and duplicates are kept, so a child added twice appears twice.
     */
    public void addChild(ChartModel<?> child) {
        synchronized (childLock) {
            if (child != null) {
                if (children == null)
                    children = new ArrayList<ChartModel>(3);
                children.add(child);
            }
        }
    }

    /**
     * Varargs form of addParentArray with reference counting on.
     */
    public void addParents(ChartModel<T>... parentModels) {
        addParentArray(parentModels, true);
    }

    /**
     * Links each model in order, incrementing its reference count when refCount is true, then
     * recomputes the group range once from the first and last parents.
     */
    public void addParentArray(final ChartModel<T>[] parentModels, boolean refCount) {
        for (ChartModel<T> child : parentModels) {
            linkParent(child, refCount);
        }
        refreshRange();
    }

    /**
     * Links with a reference count but, unlike addParentArray, does not call refreshRange.
     */
    public void addParent(ChartModel child) {
        linkParent(child, true);
    }

    /**
     * Only a direct self-link is rejected. Linking the same parent twice adds a second parentReady
     * slot and a second child entry. The parent's childLock is taken inside this model's
     * parentLock.
     */
    public void linkParent(final ChartModel child, final boolean refCount) {
        if (child == this)
            throw new IllegalArgumentException("Cyclic Referenced Model Found: " + child);
        synchronized (parentLock) {
            if (parents == null) {
                parents = new ArrayList<ChartModel>(5);
                parentReady = new ArrayList<Boolean>(5);
            }
            parents.add(child);
            parentReady.add(Boolean.FALSE);
            // register
            child.addChild(this);
            if (refCount)
                child.incRefCount();
        }
    }

    /**
     * Throws IllegalStateException when this model or any ancestor is inactive.
     */
    protected void ensureReady() {
        if (!isActiveRecursive()) {
            throwInvalidState();
        }
    }

    /**
     * parentReady is cleared along with parents. checkAllReady loops only up to the shorter list, so stale
     * flags cannot index past parents.
     */
    public void removeAllParents() {
        synchronized (parentLock) {
            if (parents != null) {
                // Each parent drops this model from its children and gets decRefCount, whichever
                // refCount was used when it was linked.
                for (ChartModel model : parents) {
                    model.removeChild(this);
                    model.decRefCount();
                }
                parents.clear();
                parentReady.clear();
            }
        }
    }

    /**
     * Clears only this side. Each former child still lists this model among its parents.
     */
    public void removeAllChildren() {
        synchronized (childLock) {
            if (children != null) {
                children.clear();
            }
        }
    }

    /**
     * Unlinks first, then stops observing and releases the info. Setting active to false makes
     * isActiveRecursive false for this model and for children that still list it as a parent.
     */
    @Override
    public void clearResource() {
        removeAllParents();
        removeAllChildren();
        if (this.info != null) {
            this.info.getStore().deleteObserver(this);
            this.info.clearResource();
        }
        active = false;
    }

    /**
     * Copies fields as they are, so info, label, userData, forced, selected, needsUpdate, active,
     * the indices and observerLock carry over. Links, parentReady, the per-instance locks, pending
     * and readyNotified are reset, so the copy starts unlinked and not pending.
     */
    @Override
    protected Object clone() {
        ChartModel model = (ChartModel) super.clone();
        model.children = null;
        model.parents = null;
        model.parentReady = null;
        model.updateLock = createLock();
        model.pending = false;
        model.readyNotified = false;
        model.childLock = new Object();
        model.parentLock = new Object();
        model.lock = new ReentrantLock();
        return model;
    }

    /**
     * Returns null when there is no info. Otherwise the clone receives the view from
     * deriveView(criteria) through setInfo and is linked as a child of this model with a reference
     * count. Its group range is not refreshed here.
     */
    public ChartModel copyWithInfo(final FieldFilter criteria) {
        ChartModel model;
        if (info != null) {
            model = (ChartModel) clone();
            TimedChartInfo derivedInfo = (TimedChartInfo) this.info.deriveView(criteria);
            model.setInfo(derivedInfo);
            model.addParent(this);
            return model;
        }
        return null;
    }

    @Override
    public ObservableDataSet<?> getObservingSet() {
        return info != null ? info.getStore() : null;
    }

    /**
     * Events fire only for this model's own store, but refreshRange runs for any source. A batch
     * spanning exactly windowSize (btime 40, etime 60, windowSize 20) emits _CI_AT and sets
     * currentIndex to 40. Any other span emits _CI_ATS and leaves currentIndex alone.
     */
    @Override
    public void dataAdded(ObservableDataSet<?> source, int btime, int etime, int size) {
        if (source == info.getStore()) {
            String event = "_CI_AT";
            int period = etime - btime;
            if (period != windowSize) {
                event = "_CI_ATS";
            } else {
                currentIndex = btime;
            }
            super.notifyObject(event, null, info);
        }
        refreshRange();
    }

    /**
     * Inserts always emit _CI_ITS for the own store, whatever the span.
     */
    @Override
    public void dataInserted(ObservableDataSet<?> source, int btime, int etime, int size) {
        if (source == info.getStore())
            super.notifyObject("_CI_ITS", null, info);
        refreshRange();
    }


    /**
     * Same span test as dataAdded, choosing _CI_UT or _CI_UTS, but currentIndex is not moved.
     */
    @Override
    public void dataUpdated(ObservableDataSet<?> source, int btime, int etime, int size) {
        if (source == info.getStore()) {
            String event = "_CI_UT";
            int period = etime - btime;
            if (period != windowSize) {
                event = "_CI_UTS";
            }
            super.notifyObject(event, null, this.info);
        }
        refreshRange();
    }

    /**
     * Single-datum callbacks emit events only and, unlike the batch callbacks, leave the group
     * range as it is.
     */
    @Override
    public void datumAdded(ObservableDataSet<?> source, int istock, double yval, int num) {
        if (source == info.getStore())
            super.notifyObject("_CI_AT", null, info);
    }

    @Override
    public void datumUpdated(ObservableDataSet<?> source, int istock, double yval) {
        if (source == info.getStore())
            super.notifyObject("_CI_UT", null, this.info);
    }

    /**
     * Limit and offset changes both map to _CI_IT, the same event setInfo emits.
     */
    @Override
    public void limitChanged(ObservableDataSet<?> source, int istock) {
        if (source == info.getStore())
            super.notifyObject("_CI_IT", null, info);
    }

    @Override
    public void offsetChanged(ObservableDataSet<?> source, int period) {
        if (source == info.getStore())
            super.notifyObject("_CI_IT", null, info);
    }

    public final Object getLock() { return updateLock; }

    public final T getInfo() {
        return info;
    }

    public final CharSequence getLabel() {
        return label;
    }

    /**
     * childLock keeps the count consistent with concurrent addChild and removeChild.
     */
    public int getChildCount() {
        synchronized (childLock) {
            if (children == null)
                return 0;
            return children.size();
        }
    }

    public final int getLastIndex() {
        return lastIndex;
    }

    /**
     * Delegates to the info, so a clone keeps its source's hash until setInfo gives it another
     * info.
     */
    @Override
    public int hashCode() {
        if (info == null) {
            return super.hashCode();
        }
        return info.hashCode();
    }

    public Object getUserData() {
        return userData;
    }

    public final int getFirstIndex() {
        return firstIndex;
    }

    /**
     * Returns false when neither needsUpdate nor pending is set. Otherwise each parent must have
     * its slot marked or answer isReady itself, which recurses up the ancestry. A model without
     * parents is ready as soon as it is dirty or pending.
     */
    final boolean checkAllReady() {
        if (!needsUpdate && !pending)
            return false;
        if (parentReady != null) {
            final int m = Math.min(parentReady.size(), parents.size());
            for (int i = 0; i < m; i++) {
                if (!parentReady.get(i).booleanValue()) {
                    if (!parents.get(i).isReady())
                        return false;
                }
            }
        }
        return true;
    }

    public boolean isReady() {
        return checkAllReady();
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * True when forced. Otherwise only the first parent is followed upward. A model with no
     * parents list answers info.isReady(), an empty list answers false, and a first parent that is
     * null or has no info answers true, as does a model with neither parents nor info.
     */
    public boolean isForcedChain() {
        if (forced) return true;
        if (parents != null) {
            if (parents.size() <= 0) return false;
            ChartModel model = parents.get(0);
            if (model != null && model.getInfo() != null) {
                return model.isForcedChain();
            }
        } else if (info != null) {
            return info.isReady();
        }
        return true;
    }

    /**
     * Visits every parent even after one reports inactive, and combines the results with a logical
     * AND.
     */
    public boolean isActiveRecursive() {
        if(!active) return false;
        boolean active = true;
        if (parents != null) {
            for (ChartModel model : parents) {
                active &= model.isActiveRecursive();
            }
        }
        return active;
    }

    /**
     * Removes one matching entry, so a child added twice stays listed once.
     */
    public void removeChild(ChartModel<?> child) {
        synchronized (childLock) {
            if (child != null && children != null) {
                children.remove(child);
            }
        }
    }

    /**
     * Leaves pending set, so checkAllReady can still pass afterwards. readyNotified is what blocks
     * a second _CI_READY.
     */
    final void resetDirty() {
        needsUpdate = false;
        if (parentReady != null) {
            final int size = parentReady.size();
            for (int i = 0; i < size; i++) {
                parentReady.set(i, Boolean.FALSE);
            }
        }
    }

    /**
     * Deregisters from the old store only when the info object changes. Passing the same info
     * again still calls addFinalObserver and emits _CI_IT. A null argument fails at getStore.
     */
    public void setInfo(T wrappedChartInfo) {
        if (info != null && info != wrappedChartInfo) {
            info.getStore().deleteObserver(this);
        }
        info = wrappedChartInfo;
        info.getStore().addFinalObserver(this);
        windowSize = this.info.getFieldSpec().getRowSize();
        notifyObject("_CI_IT", null, info);
    }

    @Override
    public String toString() {
        String string = "ChartInfoModel: [RefCount:" + super.getRefCount() + ",Criteria: " + super.getKeyValue() + ",SESID: " + super.getTypeCode() + ",HC: " + hashCode() + " ]";
        return info != null ? string + info.toString() : string + this.hashCode();
    }

    public final void setLabel(CharSequence label) {
        this.label = label;
    }

    /**
     * Walks upward: this model and each ancestor get the same flag.
     */
    public void setPending(boolean pending) {
        this.propagatePending(this, pending, false);
    }

    /**
     * Walks downward from this model through all descendants.
     */
    public void setPendingRecursive(boolean pending) {
        this.propagatePending(this, pending, true);
    }

    /**
     * Non-recursive calls walk up to the parents with the same flag. Recursive calls walk down,
     * handing each child this model's checkAllReady() as its pending value. Each node holds the
     * observerLock shared by all models while taking childLock or parentLock and calling into its
     * neighbours.
     */
    final void propagatePending(final ChartModel<T> model, boolean pending, boolean recursive) {
        synchronized (observerLock) {
            // A true flag also marks the model dirty. A false flag re-arms the ready notification.
            if (this.pending != pending) {
                this.pending = pending;
            }
            if (pending) {
                needsUpdate = true;
            }
            if (!pending) {
                readyNotified = false;
            }
            if (parentReady != null) {
                parentReady.toString();
            }
            if (parents != null) {
                List<Boolean> ready = new ArrayList<Boolean>(parents.size());
                for (int i = 0; i < parents.size(); i++) {
                    final ChartModel m = parents.get(i);
                    ready.add(Boolean.valueOf(m.isReady()));
                }
                ready.toString();
            }

            // Downward pass. The caller's slot is marked first, which has no effect at the root,
            // and each child is then told pending only when this model is ready.
            if (recursive) {
                markParentReady(model, pending);
                synchronized (childLock) {
                    if (children != null) {
                        final int size = children.size();
                        ChartModel child;
                        for (int i = 0; i < size; i++) {
                            child = children.get(i);
                            child.propagatePending(this, checkAllReady(), recursive);
                        }
                    }
                }
            } else {
                // Upward pass. Parents get the same flag with this model as caller, and no slot is
                // marked on the way up.
                synchronized (parentLock) {
                    if (parents != null) {
                        final int size = parents.size();
                        ChartModel parent;
                        for (int i = 0; i < size; i++) {
                            parent = parents.get(i);
                            parent.propagatePending(this, pending, false);
                        }
                    }
                }
            }

            // Runs after the neighbours, so children notify before their parent. For example,
            // setPendingRecursive(true) on a root with one child marks the child's slot, the child
            // fires _CI_READY, and then the root fires, since it has no parents to wait for.
            if (!readyNotified && pending && checkAllReady()) {
                notifyObject("_CI_READY", null, info);
                readyNotified = true;
                resetDirty();
            }
        }
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setForced(boolean forced) {
        this.forced = forced;
    }

}
