/*
 * No-op callback base; subclasses override run, run(Object) or runReturn for the scheduler to
 * call.
 */
package com.cytavio.treehole.task;

public class BaseTask {

    public void run(){}

    public void run(Object obj){}

    public Object runReturn(){ return null;}

}
