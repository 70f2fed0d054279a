package de.elrovik.backupdrive;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class Table {
	public final RecordManager manager = new RecordManager(this);

	public TableStructure structure;

	protected ArrayList<Record> records;
	protected HashMap<String, String> metadata;

	/**
	 * Default constructor for the database
	 */
	public Table() {
		this.records = new ArrayList<Record>();
		this.metadata = new HashMap<String, String>();
	}

	/**
	 * Constructor with the table structure as a parameter
	 * @param structure
	 */
	public Table(TableStructure structure) {
		this.records = new ArrayList<Record>();
		this.metadata = new HashMap<String, String>();

		this.structure = structure;
	}

	/**
	 * Saves the database to the specified file
	 * @param file new {@link File} location of the database
	 * @throws IOException 
	 */
	public void save(File file) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(file, false));

		//Header
		out.write("[metadata]");
		out.newLine();

		//Structure
		out.write("\tstructure=" + structure.toString());
		out.newLine();
		
		//Other metadata
		for(String key : metadata.keySet()) {
			out.write("\t" + key + "=" + metadata.get(key));
			out.newLine();
		}

		//Footer
		out.write("[/metadata]");
		out.newLine();

		//Data
		for (Record rec : records) {
			if(rec == null) {
				break;
			}
			out.write(rec.toString());
			out.newLine();
		}

		//Write to file and close stream
		out.close();
	}
	
	/**
	 * Loads the Database from the specified file
	 * @param file the {@link File} that should be loaded
	 * @throws IOException 
	 */
	public void load(File file) throws IOException {
		FileReader fr = new FileReader(file);
		BufferedReader in = new BufferedReader(fr);

		boolean metaMode = false;

		String line = null;
		while((line = in.readLine()) != null) {
			if(line.equals("[metadata]")) {
				metaMode = true;
			}
			if(line.equals("[/metadata]")) {
				metaMode = false;
			}
			if(metaMode) {
				line = line.replace("\t","");
				if(line.contains("=")) {
					String[] split = line.split(Pattern.quote("="), 2);

					if(split[0].equals("structure")) {
						structure = new TableStructure(split[1]);
					} else {
						metadata.put(split[0], split[1]);
					}
				}
			} else {
				if(line.length() != 0 && !line.startsWith("[")) {
					records.add(new Record(this, line));
				}
			}
		}

		if(structure == null) {
			System.err.println("Structure is damaged while loading TableDB");
			throw new IOException("Loading TableDB failed: StructureString is damaged!");
		}
		in.close();
		fr.close();
	}

	/**
	 * Returns the RecordManager
	 * @return RecordeManager
	 */
	public RecordManager getManager() {
		return manager;
	}
	
	public void setMeta(String key, String value) {
		metadata.put(key, value);
	}
	public String getMeta(String key) {
		return metadata.get(key);
	}
}
