/*
 * Gathers static factories that build or wrap observable data sets. Each nested class covers one
 * backing kind (composite, ByteBuffer, single double, and long, float, int and double arrays),
 * picks the concrete implementation and fills in constructor arguments the caller does not give.
 * Most methods that receive an existing array or buffer first pass it to checkNotNull, so a null
 * fails with a message naming the wrapped type. The composite, float, int and double-array
 * factories each hold a shared EMPTY set created at class initialization and labelled with a
 * string key.
 */
package com.valletro.struc;

import com.valletro.util.GenericProvider;
import java.nio.ByteBuffer;

/**Provided factory classes for acquiring a read &amp; write enabled {@linkplain
 * ObservableDataSet}*/
final public class DataSets{
    
    /**
     * Throws NullPointerException only when root is null, naming the type by its simple name; for
     * an array class it names the component type, so float[].class gives "Unable to wrap
     * null-pointer: float".
     */
    static void checkNotNull(Object root, Class<?> dataType){
        if(root == null){
            throw new NullPointerException("Unable to wrap null-pointer: "
                    + (dataType.isArray() ? dataType.getComponentType():dataType).getSimpleName());
        }
    }
    
    /**Provide factory for {@linkplain CompositeDataSet} creation*/
    public static final class CompositeFactory{
        /**
         * One shared instance without a ChildProvider, so a change made to it is seen by every
         * user. Static initializers run in textual order, so this field is set before the static
         * block below calls setKey on it.
         */
        public static final CompositeDataSet EMPTY = create(null);
        
        static{
            EMPTY.setKey("EMPTY COLLECTION SET");
        }
        
        /**Create an empty {@linkplain CompositeDataSet}*/
        public static CompositeDataSet create(final CompositeDataSet.ChildProvider childProvider){
            return new CompositeDataSet2(childProvider);
        }

        /**Create a {@linkplain CompositeDataSet} with all parameters for building its internal data struct*/
        public static CompositeDataSet createWithRange(
                ObservableDataSet<?>[] dataSets,
                int offset,
                int limit,
                int step,
                int padding,
                int padding0,
                double min,
                double max,
                CompositeDataSet.ChildProvider childProvider){
            // Given the element class rather than the array class, so a null array reports
            // "ObservableDataSet".
            checkNotNull(dataSets, ObservableDataSet.class);
            return new CompositeDataSet2(dataSets,offset,limit,step,padding,padding0,min,max,childProvider);
        }
    }
    
    /**
     * Each method selects a different ByteBuffer-backed class; only the wrap methods receive an
     * existing buffer, so only they call checkNotNull.
     */
    public static final class ByteBufferFactory{
        
        public static ObservableDataSet<ByteBuffer> createByteSet(
                int initialCapacity,
                int offset,
                int limit,
                int padding,
                GenericProvider<ByteBuffer> expansion){
            return new ByteBufferDataSet(initialCapacity, offset, limit, 1, padding, expansion);
        }
        
        public static ObservableDataSet<ByteBuffer> createByteSetPadded(
                int initialCapacity,
                int offset,
                int limit,
                int paddingGroupSize,
                GenericProvider<ByteBuffer> descriptorExpansion){
            return new PaddedByteBufferDataSet(initialCapacity, offset, limit, paddingGroupSize, descriptorExpansion);
        }
        
        public static ObservableDataSet<ByteBuffer> createByteSetGrouped(
                int initialCapacity,
                int offset,
                int limit,
                int paddingGroupSize,
                GenericProvider<ByteBuffer> descriptorExpansion){
            return new IntByteBufferDataSet(initialCapacity,offset,limit,paddingGroupSize,descriptorExpansion);
        }
        
        public static ObservableDataSet<ByteBuffer> createByteSetSwapped(
                int initialCapacity,
                int offset,
                int limit,
                int step,
                GenericProvider<ByteBuffer> bufferExpansion){
            return new FloatByteBufferDataSet(initialCapacity,offset,limit,step,bufferExpansion);
        }
        
        public static ObservableDataSet<ByteBuffer> wrapByteBuffer(
                ByteBuffer bb,
                int maxCapacity,
                int offset,
                int limit,
                int originalCapacity,
                int paddingGroupSize,
                double min,
                double max,
                GenericProvider<ByteBuffer> bufferExpansion){
            checkNotNull(bb, ByteBuffer.class);
            // Same class as createByteSet, built around the caller's buffer, with the constant 1
            // again placed before paddingGroupSize.
            return new ByteBufferDataSet(bb,maxCapacity,offset,limit,originalCapacity,1,paddingGroupSize,min,max,bufferExpansion);
        }
        
        public static ObservableDataSet<ByteBuffer> wrapByteBufferFloats(
                ByteBuffer bb,
                int maxCapacity,
                int offset,
                int limit,
                int originalCapacity,
                int paddingGroupSize,
                float min,
                float max,
                GenericProvider<ByteBuffer> bufferExpansion){
            checkNotNull(bb, ByteBuffer.class);
            return new IntByteBufferDataSet(bb,maxCapacity,offset,limit,originalCapacity,paddingGroupSize,min,max,bufferExpansion);
        }
    }
    
    /**Provides factory for creating wrapping {@linkplain Double} Object*/
    public static final class DoubleFactory{
        
        public static ObservableDataSet<Double> ofDouble(double root){
            return new SingleValueDataSet(root);
        }
    }
    
    /**Provides factory for creating wrapping long[] primitive arrays*/
    public static final class LongFactory{
        
        public static ObservableDataSet<long[]> createLongSet(int capacity){
            // Allocates a zeroed long[capacity]; a negative capacity throws
            // NegativeArraySizeException at allocation, since this factory makes no range check of
            // its own.
            return new LongArrayData(new long[capacity], 0, 1, 0, Long.MAX_VALUE, Long.MIN_VALUE,null);
        }
        
        public static ObservableDataSet<long[]> wrapLongs(long[] longs){
            // min and max go in as 0 and are then replaced by calculateMaxAndMin, so the reported
            // bounds come from the contents. The long path never calls checkNotNull, so a null
            // array fails at longs.length.
            ObservableDataSet<long[]> set = wrapLongsRange(longs, 0,1,longs.length,0,0);
            set.calculateMaxAndMin();
            return set;
        }
        
        public static ObservableDataSet<long[]> wrapLongsRange(
                long[] longs,
                int offset,
                int limit,
                int paddingUnit,
                long min,
                long max){
            return new LongArrayData(longs,offset,limit,paddingUnit,min,max,null);
        }
    }
    
    /**Provides factory for creating wrapping float[] primitive arrays*/
    public static final class FloatFactory{
        /**
         * Shared set over a zero-length float array, built by createFloatSet(0).
         */
        public static final ObservableDataSet<float[]> EMPTY = createFloatSet(0);
        
        static{
            EMPTY.setKey("EMPTY FLOAT SET");
        }
        
        public static ObservableDataSet<float[]> createFloatSet(int paddingGroupSize){
            // Only negative sizes are rejected: -1 gives "Illegal size: -1 < 0", while 0 is
            // allowed and is what EMPTY uses. The new array has paddingGroupSize zeroed elements.
            if(paddingGroupSize < 0){
                throw new IllegalArgumentException("Illegal size: " + paddingGroupSize + " < 0");
            }
            return new FloatStructData(new float[paddingGroupSize], 0, 1, paddingGroupSize,Float.MIN_VALUE,Float.MAX_VALUE,null);
        }
        
        public static ObservableDataSet<float[]> wrapFloats(float[] floats){
            // Trace for a 4-element array: wrapFloatsRange(floats, 0, 4, 0, 0), then
            // wrapFloatsWithStep(floats, 0, 1, 4, 0, 0), giving offset 0, step 1 and limit 4,
            // after which the zero bounds are recomputed from the data. floats.length is read
            // before checkNotNull, so a null array throws without that message.
            ObservableDataSet<float[]> set = wrapFloatsRange(floats,0,floats.length,0,0);
            set.calculateMaxAndMin();
            return set;
        }
        
        public static ObservableDataSet<float[]> wrapFloatsRange(
                float[] floats,
                int offset,
                int limit,
                float min,
                float max){
            // Fixes the step at 1; the argument order changes here, because wrapFloatsWithStep
            // takes step before limit.
            return wrapFloatsWithStep(floats,offset,1,limit,min,max);
        }
        
        public static ObservableDataSet<float[]> wrapFloatsWithStep(
                float[] floats,
                int offset,
                int step,
                int limit,
                float min,
                float max){
            checkNotNull(floats,float[].class);
            return new FloatStructData(floats,offset,step,limit,min,max,null);
        }
    }
    
    /**Provides factory for creating wrapping int[] primitive arrays*/
    public static final class IntFactory{
        public static final ObservableDataSet<int[]> EMPTY = createIntSet(0);
        
        static{
            EMPTY.setKey("EMPTY INT SET");
        }
        
        public static ObservableDataSet<int[]> createIntSet(int paddingGroupSize){
            // Only negatives are rejected; the array has paddingGroupSize zeroed elements.
            if(paddingGroupSize < 0){
                throw new IllegalArgumentException("Illegal size: " + paddingGroupSize + " < 0");
            }
            return new IntArrayData(new int[paddingGroupSize], 0, 1, 0,Integer.MIN_VALUE,Integer.MAX_VALUE,null);
        }
        
        public static ObservableDataSet<int[]> wrapInts(int[] ints){
            // Same flow as wrapFloats: offset 0, step 1, limit ints.length, then the bounds are
            // recomputed from the data.
            ObservableDataSet<int[]> set = wrapIntsRange(ints, 0,ints.length,0,0);
            set.calculateMaxAndMin();
            return set;
        }
        
        public static ObservableDataSet<int[]> wrapIntsRange(
                int[] ints,
                int offset,
                int limit,
                int min,
                int max){
            return wrapIntsWithStep(ints,offset,1,limit,min,max);
        }
        
        public static ObservableDataSet<int[]> wrapIntsWithStep(
                int[] ints,
                int offset,
                int step,
                int limit,
                int min,
                int max){
            checkNotNull(ints,int[].class);
            return new IntArrayData(ints,offset,step,limit,min,max,null);
        }
    }
    
    /**Provides factory for creating wrapping double[] primitive arrays*/
    public static final class DoubleArrayFactory{
        public static final ObservableDataSet<double[]> EMPTY = createDoubleSet(0);
        
        static{
            EMPTY.setKey("EMPTY DOUBLE SET");
        }
        
        public static ObservableDataSet<double[]> createDoubleSet(int paddingGroupSize){
            if(paddingGroupSize < 0){
                throw new IllegalArgumentException("Illegal size: " + paddingGroupSize + " < 0");
            }
            return new DoubleArrayDataSet(new double[paddingGroupSize], 0, 1, 0, Double.MIN_VALUE,Double.MAX_VALUE,null);
        }
        
        public static ObservableDataSet<double[]> createDoubleSingle(double single){
            // Wraps a fresh one-element array, so 2.5 becomes a set over new double[]{2.5} that
            // shares no storage with the caller.
            return wrapDoubles(new double[]{single});
        }
        
        public static ObservableDataSet<double[]> wrapDoubles(double[] doubles){
            // Passes IDataSet.LAST_DATUM in the paddingUnit slot and Double.MIN_VALUE for both
            // bounds; unlike wrapInts and wrapFloats, it does not call calculateMaxAndMin
            // afterwards.
            return wrapDoublesRange(doubles,0,1,IDataSet.LAST_DATUM,Double.MIN_VALUE,Double.MIN_VALUE);
        }
        
        public static ObservableDataSet<double[]> wrapDoublesRange(
                double[] doubles,
                int offset,
                int limit,
                int paddingUnit,
                double min,
                double max){
            checkNotNull(doubles,double[].class);
            return new DoubleArrayDataSet(doubles,offset,limit,paddingUnit,min,max,null);
        }
    }
}
