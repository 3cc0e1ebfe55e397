/*
 * Holds the result of one storage lookup. It carries the path chosen for writing, which is null
 * when no area has room, and whether such a path was found. It also carries the external and
 * internal paths where the file already exists, each null when absent, together with their
 * existence flags.
 */
package com.tormelin.changdulib.util.storage;

public class StorageTarget {
	private String enoughPath;
	public String extendTargetPath;
	public String memoryTargetPath;
	public boolean enoughToCreate = false;
	public boolean extendTargetExist = false;
	public boolean memoryTargetExist = false;
	/**
	 * Values are stored as given; StorageUtils passes each existing-copy path as non-null exactly
	 * when its flag is true.
	 */
	public StorageTarget(String enoughPath,String extendTargetPath,String memoryTargetPath,
			boolean extendTargetExist,boolean memoryTargetExist,boolean isEnough){
		this.enoughPath = enoughPath;
		this.extendTargetPath = extendTargetPath;
		this.memoryTargetPath = memoryTargetPath;
		this.extendTargetExist = extendTargetExist;
		this.memoryTargetExist = memoryTargetExist;
		this.enoughToCreate = isEnough;
	}
	public String getEnoughPath(){
		return enoughPath;
	}
	public String getExtendTargetPath() {
		return extendTargetPath;
	}
	public String getMemoryTargetPath() {
		return memoryTargetPath;
	}
	public boolean isExtendTargetExist() {
		return extendTargetExist;
	}
	public boolean isMemoryTargetExist() {
		return memoryTargetExist;
	}
	public boolean isEnoughToCreate(){
		return enoughToCreate;
	}
}
