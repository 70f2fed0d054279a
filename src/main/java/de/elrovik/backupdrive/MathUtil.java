package de.elrovik.backupdrive;

public class MathUtil {

	/** Diese Funktion gibt eine Zufällige ganze Zahl zwischen min und max zurück (inkludiert min und max)
	 * 
	 * @param min Kleinsmögliche Zahl
	 * @param max Größtmögliche Zahl
	 * @return Die generierte Zahl
	 */
	public static int randomInt(int min, int max){
		// Both ends are included. For min 1 and max 6, Math.random()*6+1 is cut down to a value
		// from 1 to 6.
		return (int) (Math.random() * (max+1 - min) + min);
	}

	public static double round(double number, int digits){
		int factor = (int)Math.pow(10, digits);
		// With digits 2, 3.14159 becomes 314.159, then 314, then 3.14.
		return (double)Math.round(number*factor)/factor;
	}

	public static int roundToSection(int zahl, int schritte){
		int section = 0; /* Sektion, bei schritte=20 sowie 0=0-20; 1=21-40; 2=40-61 */

		while(0+(schritte*section)+schritte < zahl){
			section++;
		}

		int sect_min = schritte*section; /* Untere Zahl */
		int sect_max = schritte*(section+1);  /* Obere Zahl */
		int insecz = zahl-sect_min; /* Zahl innerhalb der Sektion */

		if(schritte/2 < insecz) return sect_max;
		else return sect_min;
	}

}
