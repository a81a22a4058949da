package cn.callatro.jmk.data;

/**
 * Empty class with no fields or methods.
 */
public class Order {

}
