/*
 * Describes a class so callers can inspect it by strings instead of loading it. It gives the class
 * file, name, signature, package, superclass and interface names. It also has queries that return
 * IClassItem entries for fields, methods, initializers and static methods by name and signature.
 */
package org.jibx.binding.model;

import org.jibx.binding.classes.ClassFile;

/**
 * The abstract keyword is redundant on an interface, and every member is implicitly public and
 * abstract.
 */
public abstract interface IClass
{
  public abstract ClassFile getClassFile();
  
  public abstract String getName();
  
  public abstract String getSignature();
  
  public abstract String getPackage();
  
  public abstract IClass getSuperClass();
  
  public abstract String[] getInterfaces();
  
  public abstract String[] getInstanceSigs();
  
  public abstract boolean isImplements(String interfaceSig);
  
  public abstract boolean isSuperclass(String className);
  
  public abstract IClassItem getDirectField(String name);
  
  public abstract IClassItem getField(String name);
  
  public abstract IClassItem getBestMethod(String name, String type, String[] argTypes);
  
  public abstract IClassItem getMethod(String name, String sig);
  
  /**
   * Overload of the method above that takes an array of candidate signatures instead of a single
   * one.
   */
  public abstract IClassItem getMethod(String name, String[] sigs);
  
  public abstract IClassItem getInitializerMethod(String sig);
  
  public abstract IClassItem getStaticMethod(String name, String sig);
  
  public abstract boolean isAccessible(IClassItem item);
  
  public abstract boolean isAssignable(IClass other);
  
  /**
   * Returns a raw Class, so callers get no generic type checking.
   */
  public abstract Class loadClass();
}
