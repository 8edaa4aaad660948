/*
 * Keeps one static list of tasks, unique by identifier and ordered by insertion, and informs a
 * single registered GLTaskUI observer of changes. removeTask notifies the observer itself, but
 * addTask and init do not, so callers use notifyTaskChanged after those.
 */
package com.nornetia.gameplus.ui.task;

import com.nornetia.gameplus.api.ui.GLTaskUI;
import com.nornetia.gameplus.model.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskListManager {
	
	private static List tasks = new ArrayList();
	
	private static GLTaskUI observer = null;

	public static void addTask(Task task) {
	    if(!hasTask(task))
	        tasks.add(task);
	}

	
	public static Task getLatestTask(){
	    // The newest task is the last one appended; an empty list yields null.
	    return getSize() == 0 ? null : (Task)tasks.get(getSize()-1);
	}
	
	public static int getSize(){
	    return tasks.size();
	}
	
	public static List getTasks(){		
		// Returns the live list, so changes a caller makes affect this manager directly.
		return tasks;
	}
	
	public static boolean hasTask(Task task){
	    return hasTask(task.getIdentifier());
	}
	
	public static boolean hasTask(String taskId){
	    for(Task curTask : (List<Task>)tasks){
            if(curTask.getIdentifier().equals(taskId)){
                return true;
            }            
        }
	    
	    return false;
	}
	
	public static void init(){
	    tasks.clear();
	}
	
	public static void notifyTaskChanged(){
	    if(observer !=null ){
	        observer.update();
	    }
	}
	
	public static void removeTask(Task task){
	    removeTask(task.getIdentifier());
	}
	
	public static void removeTask(String taskId){
	    for(Task curTask : (List<Task>)tasks){
	        if(curTask.getIdentifier().equals(taskId)){
	            tasks.remove(curTask);
	            if(observer !=null ){
	                observer.update();
	            }
	            // Stopping right after the removal matters: continuing the for-each over the
	            // modified ArrayList would throw ConcurrentModificationException.
	            break;
	        }	            
	    }	    
		
	}
	
	public static void setObserver(GLTaskUI observer){
	    TaskListManager.observer = observer;
	}
			
}
