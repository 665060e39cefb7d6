/*
 * Holds named parameter values in two layers: a global map and one map per entry of an ordered key
 * list, with each per-key map stored under a string that joins the key's index and name. Writers
 * go through putAt or put2, and readers through getSectionValue, get or lookup, which falls back
 * from a key's section to the globals. Flags, the reload and "data.fm" markers, the param list and
 * the criteria items are all plain entries in the global map. The clone, with and unmodifiable
 * methods build derived tables that either share, wrap or copy these maps, and the two shared
 * flags record which one applies.
 */
package app.params;

import com.valletro.util.BitUtils;
import com.valletro.util.ObjectValues;
import com.valletro.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ParamTable implements Criteria, Cloneable{
    /**
     * Per-key maps, keyed by the string from key(name, index); created lazily by ensureSection, so
     * it stays null until the first forced access.
     */
    private Map<CharSequence, Map<CharSequence, Object>> sections;
    /**
     * Global values, reached under the section name "glb"; null until the first forced write.
     */
    private Map<CharSequence, Object>glbs;
    private List<CharSequence> keys;
    public String[] keyNames, labels;
    /**
     * Set by clone to mark that the maps still belong to the source table; with and unmodifiable
     * clear them once they install maps of their own.
     */
    private boolean sharedSections, sharedGlbs;
    private UpdateMode buildMode = UpdateMode.AUTO;
    private DataSource updateMode = DataSource.LIVEUPDATE;
    private DelayMode feedMode = DelayMode.REALTIME;
    private SourceRange scope = SourceRange.ALL;
    /**
     * Never assigned in the shown code, so size3 reports -1 unless it is set elsewhere.
     */
    private transient int position = -1;

    // Builds the map key of the section that belongs to the key at the given index
    private CharSequence key(CharSequence section, int index){
        // A null name wins over the index, so (null, 2) gives "2:EMPTY" and (null, -1) gives
        // "-1:EMPTY"; ("a", -1) gives "a" and ("a", 2) gives "2:a".
        if(section==null)
            return index+":EMPTY";
        if(index<0)
            return section;
        return index+":"+section;
    }

    private Map<CharSequence, Object> ensureGlb(){
        if(glbs==null)
            glbs = new HashMap<CharSequence, Object>();
        return glbs;
    }

    private Map<CharSequence, Object> ensureSection(CharSequence section){
        if(sections==null)
            sections = new HashMap<CharSequence, Map<CharSequence, Object>>(3, 1f);
        Map<CharSequence, Object> s = sections.get(section);
        if(s==null){
            s = new HashMap<CharSequence, Object>();
            sections.put(section, s);
        }
        return s;
    }

    // Returns the named section, creating it first when force is set
    private Map<CharSequence, Object> getSection(CharSequence section, boolean force){
        // Only a String equal to "glb" reaches the global map; any other name is looked up in
        // sections.
        if(section.equals("glb")){
            if(force&&glbs==null)
                ensureGlb();
            return glbs;
        }
            
        // With force set, the section is created, so the next line finds it; without force and
        // with no sections map, null comes back.
        Map<CharSequence, Object> force2 = (force&&sections==null)||force?ensureSection(section):null;
        return sections!=null?sections.get(section):force2;
    }

    private int indexOfKey(CharSequence search){
        if(keys==null)
            return -1;
        return keys.indexOf(search);
    }

    public final int addKey(CharSequence key){
        if(keys==null)
            keys = new ArrayList<CharSequence>();
        int index = keys.size();
        // Duplicates are allowed, and the returned index is what callers must pass to putAt and
        // getSectionValue, because the stored section key includes it.
        keys.add(index, key);
        return index;
    }

    /**
     * Obtains a readable listing of this table's keys and their section values
     * 
     * @return listing of the keys and their section values
     */
    @Override
    public String getQuery(){
        StringBuilder b = new StringBuilder().append(this.toString()).append('\n');
        if(keys==null)
            return b.toString();
        int keysLen = keys.size();
        for (int index = 0; index < keysLen; ++index) {
            CharSequence key = keys.get(index);
            b.append('[').append(key).append(']').append('\n');
            // Keys for which Strings.isNullOrEmpty holds print only their header line and no
            // values.
            if (!Strings.isNullOrEmpty(key)) {
                final Map<CharSequence, Object> section =
                        getSection(key(key, index), false);
                if (section != null) {
                    for (final Map.Entry<CharSequence, Object> entry : section.entrySet()) {
                        b.append("    ").append(entry.getKey()).append(":")
                                .append(entry.getValue()).append('\n');
                    }
                }
            }
        }
        return b.toString();
    }

    @Override
    public Object getValue() {
        Object[] vs = getParamList();
        // The first element of the param list wins; if it is null, the "param" value of section ""
        // at index 0 (stored as "0:") is used instead; a missing or empty list gives null.
        return vs!=null&&vs.length>0?vs[0]!=null?vs[0]:getAt("", 0):null;
    }
    
    /**
     * Adds operation flags to the current ones
     * 
     * @param flag bit flags to add
     */
    @Override
    public void setFlags(int flag) {
        // Merges the new bits with the current "model.op" value through BitUtils.combine and
        // writes the result back as a global entry.
        this.put2("model.op", BitUtils.combine(getFlags(), flag));
    }

    @Override
    public final Set<CharSequence> keys(){
        // Returns the names of the global values, not the ordered key list that names() returns.
        return null!=glbs?glbs.keySet():Collections.emptySet();
    }

    @Override
    public boolean isEmpty() {
        // Reads the global "data.fm" flag; a missing entry counts as false.
        return getBool("data.fm");
    }

    public final int[] addKeys(List<CharSequence> ks){
        if(keys==null)
            keys = new ArrayList<CharSequence>();
        // Indices continue from the old size: with 3 keys already present, adding two returns {3,
        // 4}.
        int[] indexs = new int[ks.size()];
        int from = keys.size();
        keys.addAll(from, ks);
        for(int i = 0;i<ks.size();i++)
            indexs[i] = from+i;
        return indexs;
    }

    @Override
    public final DataSource getSource() {
        return updateMode;
    }

    @Override
    public final SourceRange getSourceType() {
        return scope;
    }

    public final boolean isLiveUpdate(){
        return updateMode==DataSource.LIVEUPDATE;
    }

    @Override
    public final Object get(CharSequence key) {
        // key("glb", -1) yields "glb", so this reads only the global map.
        Map<CharSequence, Object> map = getSection(key("glb", -1), false);
        return map!=null?map.get(key):null;
    }

    public boolean hasOperation(int mask) {
        return BitUtils.hasFlags(getFlags(), mask);
    }

    @Override
    public String[] names(){
        return keys!=null?keys.toArray(new String[keys.size()]):new String[0];
    }

    public final void setFeedMode(DelayMode delayMode){
        this.feedMode = delayMode;
    }

    /**
     * Sets the reload flag
     * 
     * @param reload
     *            the value of the reload flag
     */
    public void setReload(final boolean reload) {
        this.put2("data.reload", reload);
    }

    @Override
    public final void put2(CharSequence key, Object v){
        putAt("glb", -1, key, v);
    }

    public final void setBuildMode(UpdateMode buildMode){
        this.buildMode = buildMode;
    }

    // Looks the key up in the section first, then in the global values
    @Override
    public final Object lookup(CharSequence section, int index, CharSequence key) {
        Map<CharSequence, Object> Section1 = getSection(key(section, index), false);
        Object value = null;
        if(Section1!=null)
            value = Section1.get(key);
        // A key present in the section but holding null also falls through to the global value.
        if(value==null){
            Map<CharSequence, Object> Section2 = getSection("glb", false);
            if(Section2!=null)
                value = Section2.get(key);
        }
        return value;
    }

    public final void setUpdateMode(DataSource dataSource){
        this.updateMode = dataSource;
    }

    public void setParamList(Object[] ws) {
        this.put2("param.list", ws);
    }

    @Override
    public final int indexOf(CharSequence section, int index, CharSequence name, int defaultValue){
        return ObjectValues.getInt(lookup(section, index, name), 0, defaultValue);
    }

    public final boolean putAt(CharSequence section, int index, CharSequence key, Object item){
        // Non-global writes need the name to sit at exactly that index, e.g. putAt("a", 1, ...)
        // fails unless keys.get(1) equals "a"; on success, the section is created on demand.
        if(!section.equals("glb")&&(keys==null||index<0||index>=keys.size()||!keys.get(index).equals(section)))
            return false;
        Map<CharSequence, Object> section2 = getSection(key(section, index), true);
        section2.put(key, item);
        return true;
    }

    @Override
    public ParamTable copy(){
        return (ParamTable)clone();
    }

    public void copyFrom(final Criteria criteria) {
        this.setBuildMode(criteria.getUpdateMode());
        this.setUpdateMode(criteria.getSource());
        this.setFeedMode(criteria.getDelayMode());
    }

    public final boolean replaceKeyAt(CharSequence value, int index, CharSequence key, boolean keep){
        if(keys==null)
            return false;
        if(index<0||index>=keys.size())
            return false;
        CharSequence currentKey = keys.get(index);
        // Null-safe match of the expected current name; a mismatch leaves both the keys and the
        // sections untouched.
        if(currentKey==null?value!=null:!currentKey.equals(value))
            return false;
        keys.set(index, key);
        CharSequence old = key(value, index);
        Map<CharSequence, Object> section = getSection(old, false);
        // The old section is always removed from the map; it is re-registered under the new name
        // only when keep is set, otherwise its values are dropped.
        if(section!=null&&sections!=null){
            sections.remove(old);
            if(keep)
                sections.put(key(key, index), section);
                
        }
        return true;
    }

    @Override
    public final UpdateMode getUpdateMode(){
        return buildMode;
    }

    /**
     * Acts on the first occurrence of the name; a missing name gives index -1, which replaceKeyAt
     * rejects, and keep is false, so the values of a renamed key are discarded.
     */
    public final boolean renameKey(CharSequence value, CharSequence key){
        int index = indexOfKey(value);
        return replaceKeyAt(value, index, key, false);
    }

    @Override
    public final CharSequence join(CharSequence section, CharSequence key){
        return ObjectValues.getOrDefault(get(section), 0, key);
    }

    @Override
    public final int find(CharSequence key, int def){
        Object v = get(key);
        // Throws ClassCastException when the stored value is not an Integer.
        return v==null?def:(Integer)v;
    }

    @Override
    public void setLimit(int max) {
        // Writes to the same "model.op" entry that getFlags reads, so any flags already set are
        // replaced by max.
        this.put2("model.op", max);
    }

    @Override
    public Object getAt(final CharSequence name, final int index) {
        return getSectionValue(name, index, "param");
    }

    @Override
    public boolean isLegacy() {
        return this.getBool("data.reload");
    }

    @Override
    public Object clone(){
        ParamTable cl;
        try {
            cl = (ParamTable) super.clone();
        } catch (final CloneNotSupportedException e) {
            // Cannot happen, this class implements Cloneable
            throw new InternalError();
        }
        // The field-by-field copy leaves both tables pointing at the same maps and key list, and
        // the flags record that sharing.
        cl.sharedSections = true;
        cl.sharedGlbs = true;
        return cl;
    }

    @Override
    public Criteria with(CharSequence key, int index, Criteria toInject){
        // Without a target, a clone of this table is filled; a given target must be a ParamTable.
        ParamTable dest = (ParamTable)((toInject==null)?clone():toInject);
        if(glbs!=null){
            if(dest.sharedGlbs){
                // Wraps this table's globals read-only instead of copying them, so later writes
                // here are visible through the wrap.
                dest.glbs = Collections.unmodifiableMap(glbs);
                dest.sharedGlbs = false;
            }
        }else
            dest.glbs = Collections.emptyMap();

        // When the name does not match the key at that index, only the global view has been
        // applied.
        if(keys==null||!key.equals(keys.get(index)))
            return dest;
        dest.keys = Arrays.asList(key);
        dest.keyNames = new String[]{key.toString()};
        // A map still shared with the source is replaced rather than cleared, so clearing cannot
        // wipe the source table's sections.
        if(dest.sections==null||dest.sharedSections)
            dest.sections = new HashMap<CharSequence, Map<CharSequence, Object>>(3, 1f);
        else
            dest.sections.clear();
        Map<CharSequence, Object> section = getSection(key(key, index), false);

        dest.sharedSections = false;
        if(section!=null)
            dest.sections.put(key(key, 0), Collections.unmodifiableMap(section));
        else
            dest.sections.put(key(key, 0), Collections.emptyMap());
        return dest;
    }

    @Override
    public ParamTable unmodifiable(){
        // Despite the name, the result holds fresh mutable copies of the key names, the key list,
        // every section map and the globals, so changes on either side stay separate.
        ParamTable dest = (ParamTable) this.clone();
        if (keyNames != null) {
            dest.keyNames = new String[keyNames.length];
            System.arraycopy(keyNames, 0, dest.keyNames, 0, keyNames.length);
        }
        
        if (keys != null) {
            dest.keys = new ArrayList<CharSequence>(keys);
        }

        if (sections != null) {
            dest.sections = new HashMap<CharSequence, Map<CharSequence, Object>>();
            for (Map.Entry<CharSequence, Map<CharSequence, Object>> e : sections.entrySet()) {
                dest.sections.put(e.getKey(), new HashMap<CharSequence, Object>(e.getValue()));
            }
            dest.sharedSections = false;
        }

        if (glbs != null) {
            dest.glbs = new HashMap<CharSequence, Object>(glbs);
            dest.sharedGlbs = false;
        }

        return dest;
    }

    /**
     * Empties each section map but keeps the keys and the globals; maps shared with a clone are
     * emptied for both tables.
     */
    public final void clearValues(){
        final Map<CharSequence, Map<CharSequence, Object>> ss = sections;
        if(ss!=null)
            for(final Map<CharSequence, Object> s:ss.values())
                s.clear();
    }

    /**
     * Sections are left in place, so a key later added at the same index with the same name sees
     * the earlier values again.
     */
    public final void clearKeys(){
        if(keys!=null)
            keys.clear();
    }

    @Override
    public final int size3(){
        return position;
    }

    public String getKeyName() {
        return keys!=null&&keys.size()>0?(String)keys.get(0):"";
    }

    public final boolean getBool(CharSequence key){
        Object v = get(key);
        if(v==null)
            return false;
        // Throws ClassCastException when the stored value is not a Boolean.
        return (Boolean)v;
    }

    @Override
    public String[] fields() {
        return labels;
    }

    public final List<CharSequence> getKeyList(){
        // Returns the live list, so changes made through it affect indexOfKey and putAt.
        return null!=keys?keys:Collections.EMPTY_LIST;
    }

    @Override
    @Deprecated
    public String getLegacyName(){
        return keys!=null&&keys.size()>0?(String)keys.get(0):"";
    }

    public final Object getSectionValue(CharSequence section, int index, CharSequence key) {
        Map<CharSequence, Object> map = getSection(key(section, index), false);
        return map != null ? map.get(key) : null;
    }

    @Override
    public int getFlags() {
        return find("model.op", 0);
    }

    public Object[] getParamList() {
        return (Object[]) get("param.list");
    }

    @Override
    public final DelayMode getDelayMode(){
        return feedMode;
    }

    public final boolean hasKeyAt(CharSequence oldKey, int index){
        if(keys==null)
            return false;
        if(index<0||index>=keys.size())
            return false;
        CharSequence currentKey = keys.get(index);
        if(currentKey==null?oldKey!=null:!currentKey.equals(oldKey))
            return false;
        return true;
    }

    @Override
    public Object getItem(int index) {
        // Reads the global value named "criteria_" plus the index, e.g. "criteria_2" for index 2.
        return get("criteria_" + index);
    }
}
