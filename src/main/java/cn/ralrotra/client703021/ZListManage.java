/*
 * Declares an empty public class with no fields or methods.
 */
package cn.ralrotra.client703021;

public class ZListManage {

}
