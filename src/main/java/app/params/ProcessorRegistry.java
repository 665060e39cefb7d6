/*
 * Holds Processor instances and finds them by version or type for a Criteria: one at a time, as a
 * list, or all.
 */
package app.params;

import java.util.List;

public interface ProcessorRegistry {

	void register(Processor<?, Criteria> processor);
	
	Processor<?, Criteria> lookup(short version, Criteria criteria);
	
	short getType(short type);

	@Deprecated
	short[] getLegacyTypes(short type);

	List<Processor<?, Criteria>> lookupAll(short type, Criteria criteria);

	Processor<?, Criteria>[] all();
}
