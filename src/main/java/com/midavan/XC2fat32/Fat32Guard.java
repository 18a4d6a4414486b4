/*
 * Keeps a registry of allocated cluster chains, keyed by their first cluster, plus one cached
 * chain set through setAdfChain. It rejects clusters that would be shared. checkCrossLink compares
 * a candidate chain with every registered chain. isCrossAdf and isCrossAdfChain compare a single
 * cluster or a whole chain with the cached chain. On a hit against the cached chain, the FAT is
 * flushed through the Fat32 and the clusters are dumped and logged to a new file, then a
 * FatException is thrown. setFat and setAdfChain must run before these cached-chain checks, which
 * read both.
 */
package com.midavan.XC2fat32;

import com.midavan.common.MyLogger;
import com.midavan.common.MyUtility;

import java.util.HashMap;
import java.util.Iterator;

public class Fat32Guard{
	private Fat32 		m_fat;
	/**
	 * Stores the caller's own arrays; put keeps the reference, so later changes to an array show
	 * up here.
	 */
	private HashMap<Integer, int[]> m_allocatedClus=new HashMap<Integer, int[]>();
	private int[] m_pcacheAdfchain;
	
	public Fat32Guard()throws FatException{
		if(null==m_allocatedClus) throw new FatException(0,"Fat32Guard alloc map fail");
		m_pcacheAdfchain=null;
	}
	public void setFat(Fat32 fat) { this.m_fat=fat; }
	/**
	 * Returns false and keeps the existing entry if the first cluster is already a key. An empty
	 * array fails on pclus[0].
	 */
	public  boolean addClusterchain(int[] pclus)throws FatException{
		boolean added=false;
		if(null==pclus)	throw new FatException(0," addClusterchain f0");
		if(!m_allocatedClus.containsKey(pclus[0]))
		{
			int key=pclus[0];
			m_allocatedClus.put(key, pclus);
			if(!m_allocatedClus.containsKey(key))throw new FatException(0," addClusterchain panic f1");
			added=true;
		}
		return added ;
	}
	public void removeClusterchain(int[] pclus)throws FatException {
		if(null==pclus)throw new FatException(0," removeClusterchain f0");
		if(!m_allocatedClus.containsKey(pclus[0])) throw new FatException(0," removeClusterchain f1");
		int key=pclus[0];
		m_allocatedClus.remove(key);
		if(m_allocatedClus.containsKey(pclus[0]))throw new FatException(0," removeClusterchain panic f2");
	}
	
	/**
	 * Throws if any cluster of pclus appears in any registered chain. A chain's own registration
	 * would match itself, so check a chain before addClusterchain registers it.
	 */
	public void checkCrossLink(int[] pclus) throws FatException {
		if(null==pclus)throw new FatException(0," checkCrossLink f0");
		HashMap<Integer, Integer> hashchain=new HashMap<Integer, Integer>();
		if(null==hashchain)throw new FatException(0," checkCrossLink f2 ");
		
		int j,key=0;
		for(j=0;j<pclus.length;j++){
			key=pclus[j];
			hashchain.put(key, pclus[0]);
			if(!hashchain.containsKey(pclus[j]))throw new FatException(0," checkCrossLink f3 ");
		}

		Iterator<Integer> it = m_allocatedClus.keySet().iterator();
		while (it.hasNext()) {
			key=(int) it.next();
			int[] ptmpclu=m_allocatedClus.get(key);
			if(null==ptmpclu)throw new FatException(1,"checkCrossLink f4");
			for(j=0;j<ptmpclu.length;j++){
				if(hashchain.containsKey(ptmpclu[j]))
				throw new FatException(1,"checkCrossLink collision");
			}
		}
		hashchain.clear();
		
	}
	public void setAdfChain(int[] pclus) throws FatException {
		if(null==pclus)throw new FatException(0," setAdfChain f0");
		m_pcacheAdfchain=pclus;
	}

	public void isCrossAdf(int clu) throws Exception{
		int[] pclus;
		for(int j=0;j<m_pcacheAdfchain.length; j++){
			// Zero entries in the cached chain are skipped only when the current partition is 1;
			// on any other partition, a clu of 0 matches them.
			if( m_fat.m_device.m_disk.m_current_partition != 1 || m_pcacheAdfchain[j]!=0 ) 
				if( clu==m_pcacheAdfchain[j] ) {
					pclus=new int[1];
					pclus[0]=clu;
					m_fat.syncFat(true,true);
					MyUtility.printBuffer("isCrossAdf", pclus);
					logCurrAdfClus(pclus);
					throw new FatException(0, 
							String.format(" isCrossAdf panic f0, clu=%x ", clu));
				}
			
		}
		
	}
	/**
	 * Compares every cluster of pclus with every cached-chain cluster, so the cost is the product
	 * of the two lengths; the first match throws.
	 */
	public void isCrossAdfChain(int[] pclus) throws Exception{
		if(null==pclus) throw new FatException(0," isCrossAdfChain f1");
		for(int j=0;j<m_pcacheAdfchain.length; j++){
				for(int k=0;k<pclus.length;k++)
					if( m_pcacheAdfchain[j]== pclus[k]) {
								MyUtility.printBuffer("isCrossAdfChain", pclus);
								m_fat.syncFat(true,true);
								logCurrAdfClus(pclus);
								throw new FatException(0, 
										String.format(" isCrossAdfChain panic f2, clu=%x ", pclus[k]));

					}
		}
	}
	public void checkWithDiskClu(){
	}
	public void __debug__(){
	}
	/**
	 * Writes the cached chain and the colliding clusters to a uniquely named log file; the finally
	 * block closes it even if logging throws.
	 */
	public void logCurrAdfClus(int[] pcollide)throws Exception{
		MyLogger clulog=new MyLogger();
		if(null==clulog)throw new FatException(0,"logCurrAdfClus f0");
		String tmpname=MyUtility.genUniqueFilename("collideAdfChain");
		clulog.open(tmpname);
		try{
			clulog.logClusters(m_pcacheAdfchain,pcollide);
		}finally{
			clulog.close();
		}
	}
}
