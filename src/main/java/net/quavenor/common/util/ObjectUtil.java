/*
 * Reflection helpers that turn strings and objects into a target type, read and write nested
 * properties by dotted path, add missing accessors to ProtectedBean subclasses with ASM, and frame
 * serialized objects in a checksummed byte message. parse handles dates, primitives/wrappers and
 * types with a String constructor; cast builds on it and also reshapes between arrays, collections
 * and single values. get walks a path through maps, lists, arrays and getters; set resolves all
 * but the last segment with get(..., true), then writes through a map, list or setter.
 * objectToBytes and bytesToObject write and read the same layout: start code, 4-byte length,
 * payload, 16-byte MD5, end code.
 */
package net.quavenor.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.GeneralSecurityException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quavenor.common.crypto.MD5;
import net.quavenor.common.objects.ASMType;
import net.quavenor.common.objects.BytesClassLoader;
import net.quavenor.common.objects.ProtectedBean;

import org.apache.commons.lang.time.DateUtils;
import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class ObjectUtil {
    /**
     * Primitive type names paired with their wrapper classes; isPrimitive and parse match a class
     * name against either half, so int and Integer both count.
     */
    private static Object[][] primitive = new Object[][]{{"int",Integer.class},{"boolean",Boolean.class},
		{"byte",Byte.class},{"char",Character.class},{"double",Double.class},{"long",Long.class},{"float",Float.class}
		,{"short",Short.class}};

    public static boolean isPrimitive(Class<?> clazz){
	String className = clazz.getName();
	for(Object[] pair : primitive){
	    if(pair[0].equals(className)||((Class<?>)pair[1]).getName().equals(className)){
		return true;
	    }
	}
	return false;
    }

    @SuppressWarnings("deprecation")
    public static Object parse(Class<?> clazz,String value) throws Exception{
	String className = clazz.getName();
	if(clazz.getName().equals(String.class.getName())){
	    return value;
	}
	if(clazz.getName().equals("java.util.Date")||
		clazz.getName().equals("java.sql.Date") ||
		clazz.getName().equals("java.sql.Timestamp") ||
		clazz.getName().equals("java.sql.Time")){
	    // The patterns are tried in order; DateUtils throws ParseException when none fits.
	    Date date = DateUtils.parseDate(value, new String[] { "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm","MM/dd/yyyy","MM/dd/yyyy HH:mm:ss","MM/dd/yyyy HH:mm"});
	    // The parsed java.util.Date is rebuilt as the requested java.sql subtype from its epoch
	    // millis.
	    if(clazz.getName().equals("java.sql.Date")){
		return new java.sql.Date(date.getTime());
	    }else if(clazz.getName().equals("java.sql.Timestamp")){
		return new Timestamp(date.getTime());
	    }else if(clazz.getName().equals("java.sql.Time")){
		return new Time(date.getTime());
	    }
	    return date;
	}
	for(Object[] pair : primitive){
	    if(pair[0].equals(className)||((Class<?>)pair[1]).getName().equals(className)){
		// Character has no String constructor, so the first char is taken; an empty value throws
		// StringIndexOutOfBoundsException.
		if(pair[1].equals(Character.class)){
		    return value.charAt(0);
		}
		// Other wrappers are built with their String constructor, so int with "42" returns Integer
		// 42; a malformed number surfaces as NumberFormatException wrapped in
		// InvocationTargetException.
		return (((Class<?>)pair[1]).getConstructor(String.class)).newInstance(value);
	    }
	}
	// Any other type needs a public one-String constructor; getConstructor throws
	// NoSuchMethodException when there is none.
	Constructor<?> constructor = clazz.getConstructor(String.class);
	if(constructor!=null){
	    return constructor.newInstance(value);
	}
	constructor = clazz.getConstructor();
	if(constructor!=null){
	    return constructor.newInstance();
	}
	return clazz.cast(value);

    }

    @SuppressWarnings("deprecation")
    public static Object cast(Class<?> type, Object value) throws Exception {

	if(value==null){
	    return value;
	}

	if (type.isInstance(value)) {
	    return value;
	}

	// Date targets are rebuilt from epoch millis through their long constructor, which
	// java.util.Date and the three java.sql date classes all have; non-Date values are parsed from
	// their string form.
	if(Date.class.isAssignableFrom(type)){
	    if(value instanceof Date){
		long timer = ((Date)value).getTime();
		return type.getConstructor(long.class).newInstance(timer);
	    }else{
		return parse(type,value.toString());
	    }
	}

	// Scalar or collection into an array: each collection element is cast into a new array of the
	// collection's size, and any other value becomes a one-element array.
	if(type.isArray()&&!value.getClass().isArray()){
	    if(value instanceof Collection){
		Collection<?> collection = (Collection<?>)value;
		value = Array.newInstance(type.getComponentType(), collection.size());
		int index = 0;
		for(Object element : collection){
		    Array.set(value, index++, cast(type.getComponentType(), element));
		}
		return value;
	    }else{
		Object element = cast(type.getComponentType(),value);
		value = Array.newInstance(type.getComponentType(), 1);
		Array.set(value, 0, element);
		return value;
	    }
	}

	// Array into a scalar: only the first element is kept, and an empty array gives null.
	if(!type.isArray()&&value.getClass().isArray()){
	    if(Array.getLength(value)<1){
		return null;
	    }else{
		return cast(type,Array.get(value, 0));
	    }
	}

	// Array into an array: each element is cast to the target component type, so a String[] of
	// "1","2" becomes an int[] of 1 and 2 (Array.set unboxes).
	if(type.isArray()&&value.getClass().isArray()){
	    Object source = value;
	    value = Array.newInstance(type.getComponentType(), Array.getLength(value));
	    for(int i=0;i<Array.getLength(value);i++){
		Array.set(value, i, cast(type.getComponentType(), Array.get(source, i)));
	    }
	    return value;
	}

	if(type.equals(String.class)){
	    return value.toString();
	}

	// Remaining conversions all go through the value's toString form.
	return parse(type,value.toString());
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static void set(Object source,String fieldName,Object value) throws Exception {

	// Everything before the last dot names the container, which get(..., true) resolves while
	// creating missing beans along the way, so "a.b.c" writes c on the object found at "a.b".
	String[] fieldsName = fieldName.split("\\.");
	Object currentSource = source;
	String fieldCurrentName = fieldsName[fieldsName.length - 1];

	if (fieldsName.length > 1) {
	    currentSource = get(source,
		    fieldName.substring(0, fieldName.lastIndexOf(".")), true);
	}

	// The key is matched first as the string itself and, failing that, by any key whose toString
	// equals it, so a map with Integer keys can be written with "1". The new value is cast to the
	// existing value's class; with no existing value it is stored as given.
	if (currentSource instanceof Map) {
	    Map map = (Map) currentSource;
	    Object oldValue = map.get(fieldCurrentName);
	    Object oldKey = fieldCurrentName;
	    if(oldValue==null){
		for(Object key : map.keySet()){
		    if(key!=null && key.toString().equals(fieldCurrentName)){
			oldValue = map.get(key);
			oldKey = key;
		    }
		}
	    }
	    if(oldValue!=null){
		Class<?> type = oldValue.getClass();
		value = cast(type,value);
	    }
	    map.put(oldKey, value);
	} else if(currentSource instanceof List){
	    List list = (List)currentSource;
	    // The list is padded with nulls up to the index: setting index 5 on a list of size 3 adds
	    // 5-3+1=3 nulls, then sets position 5.
	    int index = Integer.parseInt(fieldCurrentName);
	    int extra = index - list.size()+1;
	    if(extra>0){
		for(int i=0;i<extra;i++){
		    list.add(null);
		}
	    }
	    list.set(index, value);
	}else {
	    // Uses a public one-argument method named "set" plus the capitalised name; with overloads,
	    // whichever getMethods lists last wins, and its parameter type drives the cast.
	    Class<?> sourceClass = currentSource.getClass();
	    String methodName = "set"
		    + getMethodNameSuffix(fieldCurrentName);

	    Method method = null;
	    for (Method m : sourceClass.getMethods()) {
		if (m.getName().equals(methodName)
			&& m.getParameterTypes().length == 1) {
		    method = m;
		}
	    }

	    if (method == null) {
		throw new NoSuchMethodException(sourceClass + "." + methodName);
	    }
	    Class<?> type = method.getParameterTypes()[0];

	    method.invoke(currentSource, cast(type, value));
	}

    }

    public static Object get(Object source,String fieldName) throws Exception {
	return get(source, fieldName, false);
    }

    /**
     * Resolves one path segment per call and recurses on the rest while the value is non-null, so
     * a null partway through yields null rather than an exception.
     */
    public static Object get(Object source,String fieldName,boolean notNull) throws Exception {

	Object value = null;

	String[] fieldsName = fieldName.split("\\.");
	String fieldCurrentName = fieldsName[0];

	if (source instanceof Map) {
	    Map map = (Map) source;
	    value = map.get(fieldCurrentName);
	} else if(source instanceof List){
	    List list = (List)source;
	    // A non-numeric segment throws NumberFormatException and an out-of-range one
	    // IndexOutOfBoundsException, whereas the array branch below turns both into null.
	    int index = Integer.parseInt(fieldCurrentName);
	    value = list.get(index);
	}else if(!source.getClass().isArray()){
	    Class<?> sourceClass = source.getClass();
	    // Both get and is prefixes are accepted; the last matching no-argument method in
	    // getMethods order is used.
	    String[] methodName = new String[]{"get"
		    + getMethodNameSuffix(fieldCurrentName),"is"
		    + getMethodNameSuffix(fieldCurrentName)};

	    Method method = null;
	    for (Method m : sourceClass.getMethods()) {
		if (m.getName().equals(methodName[0])
			|| m.getName().equals(methodName[1])
			) {
		    if (m.getParameterTypes().length == 0) {
			method = m;
		    }
		}
	    }

	    if (method == null) {
		throw new NoSuchMethodException();
	    }
	    value = method.invoke(source);
	    // With notNull, a null property is replaced by a new instance of the getter's declared
	    // return type (its no-arg constructor) and written back through set, so deeper segments
	    // have an object to descend into.
	    if (value == null && notNull) {
		value = method.getReturnType().newInstance();
		set(source, fieldCurrentName, value);
	    }
	}else {
	    try{
		int index = Integer.parseInt(fieldCurrentName);
		value = Array.get(source, index);
	    }catch(Exception e){
		value = null;
	    }
	}

	if (value != null && fieldsName.length != 1) {
	    // Adding 1 skips the segment and its dot, so "a.b.c" continues with "b.c".
	    return get(value, fieldName.substring(fieldCurrentName.length()+1), notNull);
	} else {
	    return value;
	}
    }

    public static String getMethodNameSuffix(String fieldName){
	// Upper-cases only the first character, e.g. "name" to "Name"; an empty name throws
	// StringIndexOutOfBoundsException.
	return fieldName.substring(0,1).toUpperCase()+fieldName.substring(1);
    }

    /**
     * Strips a get or is prefix and lower-cases the next character, e.g. "getUserId" to "userId";
     * a bare "get" or "is", or any other prefix, gives null.
     */
    public static String getMethodPropertyName(String method){
	if(method.startsWith("get")){
	    return method.length()>3?method.substring(3,4).toLowerCase()+method.substring(4):null;
	}else if(method.startsWith("is")){
	    return method.length()>2?method.substring(2,3).toLowerCase()+method.substring(3):null;
	} else{
	    return null;
	}
    }
    /**
     * Generate javabean for protect field
     * @param clazz
     * @return
     * @throws IOException
     */
    public static Class<?> generateProtectedBean(Class<?> clazz) throws IOException{
	if(!ProtectedBean.class.isAssignableFrom(clazz)){
	    return clazz;
	}
	return generateProtectedBean(clazz,getClassBytes(clazz));
    }
    public static Class<?> generateProtectedBean(Class<?> clazz,byte[] clazzBytes){
	if(!ProtectedBean.class.isAssignableFrom(clazz)){
	    return clazz;
	}
	// COMPUTE_MAXS makes ASM compute stack and local sizes itself, so the visitMaxs arguments in
	// ProtectedBeanASM are not relied on; EXPAND_FRAMES passes uncompressed stack map frames to
	// the adapter.
	ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_MAXS);
	ClassVisitor cv = new ProtectedBeanASM(cw,clazz);
	ClassReader cr = new ClassReader(clazzBytes);
        cr.accept(cv, ClassReader.EXPAND_FRAMES);
        clazzBytes = cw.toByteArray();
        return new BytesClassLoader().getClassByBytes(clazz.getName(), clazzBytes);
    }

    /**
     * Adds a public getter and setter for every protected field that lacks one.
     */
    protected static class ProtectedBeanASM extends ClassAdapter implements Opcodes {
	/**
	 * The loaded class, inspected by reflection for fields and existing accessors while its
	 * bytecode passes through unchanged until visitEnd.
	 */
	private Class<?> clazz;
	public ProtectedBeanASM(ClassVisitor classVisitor,Class<?> clazz) {
	    super(classVisitor);
	    this.clazz = clazz;
	}

	@Override
	public void visitEnd() {
	    // Bytecode owner references need the internal name, with slashes instead of dots.
	    String className = clazz.getName().replaceAll("\\.", "/");
	    Class<?> superClass = clazz;
	    Map<String,Field> fieldMap = new HashMap<String,Field>();
	    // Walks clazz up to Object, keeping the first field seen per name so a subclass field
	    // hides a superclass one. The modifier test is an exact match, so a field that is
	    // protected and also static, final or transient is not included.
	    while(!superClass.equals(Object.class)){
		for(Field field:superClass.getDeclaredFields()){
		    String key = field.getName();
		    if(field.getModifiers()==Modifier.PROTECTED && fieldMap.get(key)==null){
			fieldMap.put(key, field);
		    }
		}
		superClass = superClass.getSuperclass();
	    }
	    for(Field field : fieldMap.values()){
		String fieldName = field.getName();
		Class<?> type = field.getType();
		String asmType = ASMType.getType(type);
		int asmMaxs = ASMType.getMaxs(type);
		String methodPostfix = field.getName().substring(0,1).toUpperCase()+field.getName().substring(1);
		// Boolean and boolean fields get an "is" getter, all other types get "get".
		String getter = ((field.getType().equals(Boolean.class)||field.getType().toString().equals("boolean"))?"is":"get")+methodPostfix;
		Method getterMethod = null;
		try{
		    // getMethod sees only public methods, inherited ones included; an exception here just
		    // leaves getterMethod null so a getter is generated.
		    getterMethod = clazz.getMethod(getter);
		}catch(Exception e){
		}
		String setter = "set"+methodPostfix;
		Method setterMethod = null;
		try{
		    setterMethod = clazz.getMethod(setter,type);
		}catch(Exception e){
		}
		// WriteOnly fields get no getter; the generated body loads this, reads the field, and
		// returns with the opcode ASMType chooses for the type.
		if(!field.isAnnotationPresent(ProtectedBean.WriteOnly.class)&&getterMethod==null){
		    MethodVisitor mv = cv.visitMethod(ACC_PUBLIC, getter, "()"+asmType, null, null);
		    mv.visitCode();
		    Label startLabel = new Label();
		    mv.visitLabel(startLabel);
		    mv.visitVarInsn(ALOAD, 0);
		    mv.visitFieldInsn(GETFIELD, className, fieldName, asmType);
		    mv.visitInsn(ASMType.getReturn(type));
		    Label endLabel = new Label();
		    mv.visitLabel(endLabel);
		    mv.visitLocalVariable("this", "L"+className+";", null, startLabel, endLabel, 0);
		    mv.visitMaxs(asmMaxs, 1);
		    mv.visitEnd();
		}
		// ReadOnly fields get no setter; the argument is read from slot 1 with the type-specific
		// load opcode, and the local variable entries only name this and the parameter for
		// debuggers.
		if(!field.isAnnotationPresent(ProtectedBean.ReadOnly.class)&&setterMethod==null){
		    MethodVisitor mv = cv.visitMethod(ACC_PUBLIC, setter, "("+asmType+")V", null, null);
		    mv.visitCode();
		    Label startLabel = new Label();
		    mv.visitLabel(startLabel);
		    mv.visitVarInsn(ALOAD, 0);
		    mv.visitVarInsn(ASMType.getLoad(type),1);
		    mv.visitFieldInsn(PUTFIELD, className, fieldName, asmType);
		    Label afterPutLabel = new Label();
		    mv.visitLabel(afterPutLabel);
		    mv.visitInsn(RETURN);
		    Label endLabel = new Label();
		    mv.visitLabel(endLabel);
		    mv.visitLocalVariable("this", "L"+className+";", null, startLabel, endLabel, 0);
		    mv.visitLocalVariable(fieldName, asmType, null, startLabel, endLabel, 1);
		    mv.visitMaxs(1+asmMaxs, 1+asmMaxs);
		    mv.visitEnd();
		}
	    }
	    // super.visitEnd closes the class in the writer, so it must come after the generated
	    // methods.
	    super.visitEnd();
	}

    }
    /**
     * Use the class file's own name, with any outer classes, for get file bytes.
     * @param clazz
     * @return
     * @throws IOException
     */
    public static byte[] getClassBytes(Class<?> clazz) throws IOException{
	// getResource resolves a relative name against the class's own package, so the simple name
	// suffices; a nested class still yields Outer$Inner.class.
	return getClassBytes(clazz,clazz.getName().substring(clazz.getName().lastIndexOf('.')+1)+".class");
    }
    public static byte[] getClassBytes(Class<?> clazz,String classFilename) throws IOException{
	// Copies the class file one byte at a time until end of stream.
	InputStream in = clazz.getResource(classFilename).openStream();
	ByteArrayOutputStream bao = new ByteArrayOutputStream();
	int i = 0;
	while ((i = in.read())!= -1 ){
	    bao.write(i);
	}
	in.close();
	bao.flush();
	byte[] clazzBytes = bao.toByteArray();
	bao.close();
	return clazzBytes;
    }
    /**
     * The begining of message.
     */
    private final static int MESSAGE_START_CODE=2;
    /**
     * The end of message
     */
    private final static int MESSAGE_END_CODE=3;
    /**
     * Transmit object from bytes
     * @param bytes
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Object bytesToObject(byte[] bytes) throws IOException, ClassNotFoundException{
	Object obj=null;
	// Expected layout: byte 0 start code, bytes 1-4 payload length, payload, 16 MD5 bytes, then
	// the end code at 21+length; a 100-byte payload gives a 122-byte message ending at index 121.
	int stx = bytes[0];
	if(stx!=MESSAGE_START_CODE){
	    // Framing or digest mismatches return null instead of throwing.
	    return null;
	}
	byte[] len = new byte[4];
	try {
	    System.arraycopy(bytes, 1, len, 0, 4);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	// ByteUtil.bytesToInt has to read the 4 bytes the way ByteUtil.longToBytes(4, ...) wrote them
	// in objectToBytes.
	int length = ByteUtil.bytesToInt(len);
	byte[] oData = new byte[length];
	try {
	    // A length that runs past the message makes one of these copies throw; the exception is
	    // printed and null returned.
	    System.arraycopy(bytes, 5, oData, 0, length);
	    byte[] md5 = new byte[16];
	    System.arraycopy(bytes, 5+length, md5, 0, 16);
	    int etx = bytes[21+length];
	    if(etx!=MESSAGE_END_CODE){
		return null;
	    }
	    byte[] md5b = null;
	    try{
		md5b = MD5.encryptMD5(oData);
	    }catch(GeneralSecurityException e){
		md5b=new byte[16];
	    }
	    for(int i=0;i<16;i++){
		if(md5[i]!=md5b[i]){
		    return null;
		}
	    }
	    // The payload is deserialized only after the end code and digest both check out.
	    ByteArrayInputStream bais = new ByteArrayInputStream(oData);
	    ObjectInputStream ois = new ObjectInputStream(bais);
	    obj = ois.readObject();
	    ois.close();
	    bais.close();
	    return obj;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return obj;
    }
    /**
     * Convert object to bytes
     * @param obj
     * @return
     */
    public static byte[] objectToBytes(Object obj) throws IOException{
	// Serializes first so the payload length is known, then builds a frame 22 bytes longer than
	// the payload: 1 start byte, 4 length bytes, 16 digest bytes and 1 end byte, matching what
	// bytesToObject reads.
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	ObjectOutputStream oos = new ObjectOutputStream(baos);
	oos.writeObject(obj);
	oos.flush();
	oos.close();
	byte[] oData = baos.toByteArray();
	baos.close();
	byte[] rData = new byte[22+baos.size()];
	rData[0]=(byte)MESSAGE_START_CODE;
	System.arraycopy(ByteUtil.longToBytes(4, oData.length), 0, rData, 1, 4);
	System.arraycopy(oData, 0, rData, 5, oData.length);
	try{
	    System.arraycopy(MD5.encryptMD5(oData), 0, rData, 5+oData.length, 16);
	}catch(GeneralSecurityException e){
	    System.arraycopy(new byte[16], 0, rData, 5+oData.length, 16);
	}
	rData[21+oData.length]=(byte)MESSAGE_END_CODE;
	return rData;
    }

}
