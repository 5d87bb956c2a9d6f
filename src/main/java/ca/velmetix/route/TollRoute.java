package ca.velmetix.route;

import android.content.Context;
import android.content.SharedPreferences;

import ca.velmetix.Intersection;
import ca.velmetix.MainActivity;
import ca.velmetix.R;
import ca.velmetix.rates.AppState;
import ca.velmetix.rates.CurrencyFormats;
import ca.velmetix.rates.TollRates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TollRoute
{
	private long timestamp; /* Timestamp as a long in milliseconds. */
	private int fromId; /* Identifier of the starting interchange. */
	private int toId; /* Identifier of the ending interchange. */
	private int timeIndex; /* The position of the time button. */
	private Intersection fromInterchange; /* Starting interchange. */
	private Intersection toInterchange; /* End interchange. */
	/**
	 * Shared by loadRate, loadTripToll and loadCameraCharge. Only calculateTrip sets it, so those
	 * lookups use whatever the latest calculation chose; it starts at 0.
	 */
	private static int rateIndex; /* Index to the cost array to use. */
	
	/**
	 * Constructor
	 * @param timestamp Timestamp in milliseconds.
	 * @param id1 Identifier of the starting interchange.
	 * @param id2 Identifier of the ending interchange.
	 * @param timeIndex The time button used.
	 */
	private TollRoute(final long timestamp, final int id1, final int id2, final int timeIndex)
	{
		// Routes built from ids leave fromInterchange and toInterchange null, so those getters
		// return null for them.
		this.timestamp = timestamp;
		this.fromId = id1;
		this.toId = id2;
		this.timeIndex = timeIndex;
	}

	/**
	 * Constructor
	 * @param timestamp Timestamp in milliseconds.
	 * @param fromInterchange Interchange to start trip.
	 * @param toInterchange Interchange at end of trip.
	 * @param timeIndex The time button used.
	 */
	TollRoute(long timestamp, Intersection fromInterchange, Intersection toInterchange, int timeIndex)
	{
		this.timestamp = timestamp;
		this.fromInterchange = fromInterchange;
		// Both interchanges must be non-null. Their ids are copied so serialize gives the same
		// fields for either constructor.
		this.fromId = fromInterchange.getId();
		this.toInterchange = toInterchange;
		this.toId = toInterchange.getId();
		this.timeIndex = timeIndex;
	}

	private static double loadTripToll(int vehicle, String operator)
	{
		/* 
		 * Build the key for the vehicle type.  This will be one of
		 * "light", "heavy" or "multi" in the global rate array. 
		 */
		String vehicleType = getVehicleKey(vehicle);
		
		try
		{
			/*
			 * Build the array for the vehicle type.  Then load the
			 * amount based in the rate index.
			 */
			JSONObject vehicleTypeObj = MainActivity.rateData.getJSONObject(vehicleType);
			JSONObject operatorObj = vehicleTypeObj.getJSONObject(operator);
			JSONArray amountArray = operatorObj.getJSONArray("trip_toll_charge");
			double[] amounts = TollRates.toDoubleArray(amountArray);

			// The same index rule applies here. A missing vehicle or operator entry yields 0,
			// which leaves the trip toll out of the total.
			return amounts[rateIndex];
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Loads the rates from the JSON array into a double array and returns
	 * the element in that array at the rate index.
	 * @param thisInterChange Interchange the rate applies to.
	 * @param vehicleType Key for the type of vehicle.
	 * @param rateType Type of rate to load.
	 * @param direction Direction of travel: westbound or eastbound.
	 * @param operator Which operator rates to load.
	 * @return Rate between this intersection and the next.
	 */
	private static double loadRate(Intersection thisInterChange, String vehicleType, String rateType, 
			String direction, String operator)
	{
		try
		{
			double[] amounts;
			JSONObject vehicleTypeObj = MainActivity.rateData.getJSONObject(vehicleType);

			// 407 rates are nested by direction, operator and interchange label, then rate type.
			// Other operators have no direction level and use one flat key of label and rate type.
			if(operator.equals("407"))
			{
				// Eastbound lookups key on the full name and westbound ones on the short name, so
				// the rate data must use matching labels.
				String label = direction.equals("eastbound") ? thisInterChange.getFullName() : thisInterChange.getShortName();
				JSONObject directionObj = vehicleTypeObj.getJSONObject(direction);
				JSONObject operatorObj = directionObj.getJSONObject(operator);
				JSONObject interchange = operatorObj.getJSONObject(label);
				JSONArray rateArray = interchange.getJSONArray(rateType);
				amounts = TollRates.toDoubleArray(rateArray);
			}
			else
			{
				JSONObject operatorObj = vehicleTypeObj.getJSONObject(operator);
				String interch = direction.equals("eastbound") ? thisInterChange.getFullName() : thisInterChange.getShortName();
				// For a short name "X" and rate type "peak" the key is "X_peak".
				JSONArray rateArray = operatorObj.getJSONArray(interch + "_" + rateType);
				amounts = TollRates.toDoubleArray(rateArray);
			}

			// Every rate array needs at least two entries, one per transponder state. A missing
			// key returns 0, so the segment adds nothing to the rate sum.
			return amounts[rateIndex];
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return 0;		
		}
		
	}
	
	/**
	 * Calculates the trip from the information provided by the user
	 * and returns a breakdown of costs and total cost.
	 * @param context Application context.
	 * @param foundKey1 Position of the first interchange.
	 * @param foundKey2 Position of the second interchange.
	 * @param timeButton Index of the time button selected.
	 * @return Instance of TollBreakdown filled in with the required information for this trip.
	 * @throws JSONException
	 */
	public static TollBreakdown calculateTrip(Context context, final int foundKey1, final int foundKey2, 
			final int timeButton) throws JSONException
	{
		Intersection fromInt;
		Intersection toInt;
		int lower;

		ChargeRecord chargeRecord;
		double totalDistance = 0;
		double totalCharges = 0;
		
		double tripToll = 0;
		double camera = 0;
		
		/* String to hold the results of the trip calculation. */
		StringBuilder resultString;
		
		/* Get the application preferences. */
		SharedPreferences prefs = context.getSharedPreferences("407TollCalculatorPersistent", Context.MODE_PRIVATE);
		int vehicleType = prefs.getInt("VehicleType", 1);
		// The transponder setting picks column 0 or 1 of every rate array through the static
		// rateIndex. rateIndex must be set before any rate lookup below, and each call overwrites
		// it for every later lookup.
		boolean hasTransponder = prefs.getBoolean("Transponder", false);
		
		
		/* An index of 0 means the user has a transponder. */
		rateIndex = hasTransponder ? 0 : 1;

		/* Label to indicate the cost for the trip. */
		resultString = new StringBuilder();
		
		String operator;
		String enterLabel = "";
		String exitLabel = "";
		
		/* Determine the charge for the trip. */
		if(foundKey1 == foundKey2)
		{
			/* start and end interchange are same; no charge. */
		}
		else
		{
			/* Calculate the toll amount. */
			fromInt = AppState.interchanges.valueAt(foundKey1);
			// foundKey1 and foundKey2 are positions, not ids. The ids come from the interchanges,
			// and the thresholds below compare ids.
			toInt = AppState.interchanges.valueAt(foundKey2);
			final int fromId = fromInt.getId();
			final int toId = toInt.getId();			
			enterLabel = fromInt.getLabel();
			exitLabel = toInt.getLabel();
			
			/* Determine if this is an exclusion route. */
			if(isAllowedRoute(fromId, toId))
			{
				// Empty when the time data cannot be read; any value other than "off_peak" takes
				// the peak branches below.
				final String rateType = loadRateType(timeButton);

				/*
				 * If this is a car and the user does not have a transponder
				 * then there is a transaction charge.  Add it to the result
				 * first.
				 */
				if(vehicleType == 1)
				{
					if(!hasTransponder)
					{
						resultString.append(context.getString(R.string.light_vehicle_charge));

						if(rateType.equals("off_peak"))
						{
							// These amounts come from the TollRates arrays and are only written
							// into the text; no total includes them.
							resultString.append(CurrencyFormats.currencyFormat.format(TollRates.lightOffPeakToll[rateIndex]));
						}
						else
						{
							resultString.append(CurrencyFormats.currencyFormat.format(TollRates.lightPeakToll[rateIndex]));
						}
						
						resultString.append(" ");
						resultString.append(context.getString(R.string.semi_transponder));
						resultString.append("\n\n");
					}
				}
				else if(vehicleType == 2 || vehicleType == 3)
				{
					if(!hasTransponder)
					{
						/* Trucks with no transponder get a notice instead of a charge. */
						resultString.append(context.getString(R.string.no_transponder));
					}
					else
					{
						/* Heavy vehicle with transponder -- transaction charge. */
						resultString.append(context.getString(R.string.heavy_vehicle_charge));
						final boolean isOffPeak = rateType.equals("off_peak");
						
						if(vehicleType == 2)
						{
							if(isOffPeak)
							{
								resultString.append(CurrencyFormats.currencyFormat.format(TollRates.heavyOffPeakToll[rateIndex]));
							}
							else
							{
								resultString.append(CurrencyFormats.currencyFormat.format(TollRates.heavyPeakToll[rateIndex]));
							}
						}
						else
						{
							if(isOffPeak)
							{
								resultString.append(CurrencyFormats.currencyFormat.format(TollRates.multiOffPeakToll[rateIndex]));
							}
							else
							{
								resultString.append(CurrencyFormats.currencyFormat.format(TollRates.multiPeakToll[rateIndex]));
							}
						}
						
						resultString.append(" ");
						resultString.append(context.getString(R.string.semi_transponder));
					}

					// Heavy vehicles get the blank line after either the notice or the charge.
					resultString.append("\n\n");
				}
				
				// Keys are positions in AppState.interchanges, and a higher position is further
				// east, so a larger entry position means a westbound trip. Ids 49-53 and 61-63 are
				// treated as branches. The main line steps from 48 to the entry after 53 and from
				// 60 to the entry after 63, and a branch is entered from 48 or 60.
				if(foundKey1 > foundKey2)
				{
					int totalEnd;

					// These else-if tests overlap and depend on their order. The toId > 60 test
					// below only sees ids 61-63 because larger ones are taken here, and the toId >
					// 53 test only sees 54-60.
					if(fromId > 63 && toId > 63) /* Both ids above 63: travel west directly. */
					{
						// Each step charges the segment from position i to i - 1, using the west
						// cost and labels of the interchange at i.
						for(int i = foundKey1; i > foundKey2; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else if(fromId > 63 && toId > 60) /* Exit in 61-63: west to 63, then east from 60. */
					{
						// The west walk stops on 63 and the next walk starts on 60, so no segment
						// between those two is charged.
						lower = AppState.interchanges.indexOfKey(63);

						for(int i = foundKey1; i > lower; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						/* From interchange 60 east to the exit. */
						totalEnd = AppState.interchanges.indexOfKey(60);

						for(int i = totalEnd; i < foundKey2; i++)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i + 1);
							
							// The first step off 60 into the branch carries a south cost; where an
							// interchange has 0 there, its east cost is used.
							double distance = fromInt.getSouthCost() != 0 ? fromInt.getSouthCost() : fromInt.getEastCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else if(fromId > 63 && toId > 53) /* Exit in 54-60: west to 63, then west from 60. */
					{
						lower = AppState.interchanges.indexOfKey(63);

						for(int i = foundKey1; i > lower; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						totalEnd = AppState.interchanges.indexOfKey(60);

						/* From interchange 60 west to the exit. */
						for(int i = totalEnd; i > foundKey2; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else if(fromId > 63 && toId > 48) /* Exit in 49-53: west to 63, 60 to 53, then east from 48. */
					{
						lower = AppState.interchanges.indexOfKey(63);

						for(int i = foundKey1; i > lower; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						totalEnd = AppState.interchanges.indexOfKey(60);
						final int upper = AppState.interchanges.indexOfKey(53);					

						/* Interchange 60 west to 53. */
						for(int i = totalEnd; i > upper; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						totalEnd = AppState.interchanges.indexOfKey(48);

						/* Interchange 48 east to the exit. */
						for(int i = totalEnd; i < foundKey2; i++)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i + 1);
							
							double distance = fromInt.getSouthCost() != 0 ? fromInt.getSouthCost() : fromInt.getEastCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else if(fromId <= 63 && fromId > 60 && toId > 48 && toId <= 53)
					{
						/* Entrance in 61-63, exit in 49-53. */
						lower = AppState.interchanges.indexOfKey(60);

						for(int i = foundKey1; i > lower; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
						
						totalEnd = AppState.interchanges.indexOfKey(60);
						final int upper = AppState.interchanges.indexOfKey(53);					

						/* Interchange 60 west to 53. */
						for(int i = totalEnd; i > upper; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						totalEnd = AppState.interchanges.indexOfKey(48);
						
						/* Interchange 48 east to the exit. */
						for(int i = totalEnd; i < foundKey2; i++)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i + 1);
							
							double distance = fromInt.getSouthCost() != 0 ? fromInt.getSouthCost() : fromInt.getEastCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else if(fromId > 53 && toId > 48 && toId <= 53)
					{
						/* Entrance above 53, exit in 49-53. */
						lower = AppState.interchanges.indexOfKey(53);

						for(int i = foundKey1; i > lower; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
						
						totalEnd = AppState.interchanges.indexOfKey(48);

						/* Interchange 48 east to the exit. */
						for(int i = totalEnd; i < foundKey2; i++)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i + 1);
							
							double distance = fromInt.getSouthCost() != 0 ? fromInt.getSouthCost() : fromInt.getEastCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else if(fromId > 63 && toId < 48)
					{
						lower = AppState.interchanges.indexOfKey(63);

						/* Entrance above 63, exit below 48: west to 63 first. */
						for(int i = foundKey1; i > lower; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						totalEnd = AppState.interchanges.indexOfKey(60);
						final int upper = AppState.interchanges.indexOfKey(53);					

						/* Interchange 60 west to 53. */
						for(int i = totalEnd; i > upper; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						totalEnd = AppState.interchanges.indexOfKey(48);						

						/* Interchange 48 west to the exit. */
						for(int i = totalEnd; i > foundKey2; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else if(fromId > 53 && toId < 48)
					{
						lower = AppState.interchanges.indexOfKey(53);

						/* Entrance above 53, exit below 48: west to 53 first. */
						for(int i = foundKey1; i > lower; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
						
						/* Interchange 48 west to the exit. */
						final int upper = AppState.interchanges.indexOfKey(48);

						for(int i = upper; i > foundKey2; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
					else
					{
						/* Travel west directly to the exit. */
						for(int i = foundKey1; i > foundKey2; i--)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i - 1);
							
							final double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
				}
				else
				{
					int totalBegin;
					int totalEnd;
					int end;
					/* Current position while walking the trip eastward. */
					int begin = foundKey1;

					/*
					 * Entrance in 49-53 or 61-63 with an exit past 53 or 63:
					 * go west to the crossover first, then continue east.
					 */
					if((fromId > 48 && fromId <= 53 && toId > 53)
							|| (fromId > 60 && fromId <= 63 && toId > 63))
					{
						// The walk first leaves the branch westward to 48 or 60. It then takes one
						// eastbound segment from there to the entry just past 53 or 63.
						if(fromId <= 53)
						{
							totalBegin = AppState.interchanges.indexOfKey(48);
							totalEnd = AppState.interchanges.indexOfKey(53);	
						}
						else
						{
							totalBegin = foundKey1;
							totalEnd = foundKey2;
						}
						
						// Entrances in 61-63 reach this point with fromId above 53, so these
						// values replace the ones set in the else branch.
						if(fromId > 60)
						{
							totalBegin = AppState.interchanges.indexOfKey(60);
							totalEnd = AppState.interchanges.indexOfKey(63);	
						}	

						for(; begin > totalBegin; begin--)
						{
							fromInt = AppState.interchanges.valueAt(begin);
							toInt = AppState.interchanges.valueAt(begin - 1);
							
							double distance = fromInt.getWestCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "westbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}					
						
						// After the loop begin equals totalBegin; it is then moved past the branch
						// so the blocks below continue east from there.
						fromInt = AppState.interchanges.valueAt(totalBegin);
						begin = totalEnd + 1;
						toInt = AppState.interchanges.valueAt(begin);
						
						final double distance = fromInt.getEastCost();					
						operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
						chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
						resultString.append(chargeRecord.getLabel());
						totalDistance += chargeRecord.getDistance();
						totalCharges += chargeRecord.getCharge();
					}
					
					// The crossing blocks run in order and share begin. A trip from below 48 to
					// above 63 passes through both crossings, and the second starts where the
					// first left begin.
					if(fromId < 48 && toId > 53)
					{
						totalBegin = AppState.interchanges.indexOfKey(48);

						/* East up to interchange 48, then cross over past 53. */
						for(; begin < totalBegin; begin++)
						{
							fromInt = AppState.interchanges.valueAt(begin);
							toInt = AppState.interchanges.valueAt(begin + 1);
							
							final double distance = fromInt.getEastCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}

						fromInt = AppState.interchanges.valueAt(totalBegin);
						begin = AppState.interchanges.indexOfKey(53) + 1;
						toInt = AppState.interchanges.valueAt(begin);
						
						final double distance = fromInt.getEastCost();					
						operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
						chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
						resultString.append(chargeRecord.getLabel());
						totalDistance += chargeRecord.getDistance();
						totalCharges += chargeRecord.getCharge();						
					}			
					
					if(fromId < 60 && toId > 63)
					{
						totalBegin = AppState.interchanges.indexOfKey(60);

						/*
						 * Entrance below 60 and exit above 63: east up to
						 * interchange 60, then cross over past 63.
						 */
						for(; begin < totalBegin; begin++)
						{
							fromInt = AppState.interchanges.valueAt(begin);
							toInt = AppState.interchanges.valueAt(begin + 1);

							final double distance = fromInt.getEastCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
						
						fromInt = AppState.interchanges.valueAt(totalBegin);
						begin = AppState.interchanges.indexOfKey(63) + 1;
						toInt = AppState.interchanges.valueAt(begin);
						
						final double distance = fromInt.getEastCost();					
						operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
						chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
						resultString.append(chargeRecord.getLabel());
						totalDistance += chargeRecord.getDistance();
						totalCharges += chargeRecord.getCharge();							
					}
					
					/*
					 * Travel east up to the exit, or up to the crossover
					 * for exits in 49-53 or 61-63.
					 */
					end = foundKey2;

					// For exits on a branch, the main-line walk stops at the branch point and the
					// block below adds the branch segments.
					if(fromId < 48 && toId > 48 && toId <= 53)
					{
						end = AppState.interchanges.indexOfKey(48);
					}				

					if(fromId < 60 && toId > 60 && toId <= 63)
					{
						end = AppState.interchanges.indexOfKey(60);
					}				

					for(; begin < end; begin++)
					{
						fromInt = AppState.interchanges.valueAt(begin);
						toInt = AppState.interchanges.valueAt(begin + 1);

						final double distance = fromInt.getEastCost();					
						operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
						chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
						resultString.append(chargeRecord.getLabel());
						totalDistance += chargeRecord.getDistance();
						totalCharges += chargeRecord.getCharge();
					}

					// Runs for exits in 49-53 or 61-63 when the walk stopped at 48 or 60. The segment
					// from end uses the south cost when non-zero, then the walk goes east along the
					// branch to the exit.
					if(end != foundKey2 && ((toId > 48 && toId <= 53) || ((toId > 60 && toId <= 63))))
					{
						fromInt = AppState.interchanges.valueAt(end);
						toInt = AppState.interchanges.valueAt(end + 1);
						
						double distance = fromInt.getSouthCost() != 0 ? fromInt.getSouthCost() : fromInt.getEastCost();					
						operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
						chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
						resultString.append(chargeRecord.getLabel());
						totalDistance += chargeRecord.getDistance();
						totalCharges += chargeRecord.getCharge();
						
						for(int i = end + 1; i < foundKey2; i++)
						{
							fromInt = AppState.interchanges.valueAt(i);
							toInt = AppState.interchanges.valueAt(i + 1);

							distance = fromInt.getEastCost();					
							operator = resolveOperator(fromInt.getLabel(), toInt.getLabel());
							chargeRecord = buildSegment(fromInt, vehicleType, distance, rateType, "eastbound", operator);
							resultString.append(chargeRecord.getLabel());
							totalDistance += chargeRecord.getDistance();
							totalCharges += chargeRecord.getCharge();
						}
					}
				}
			}
			else
			{
				/* This is an exclusion route.  Tell the user. */
				resultString.append(context.getString(R.string.invalid_route));
			}
		}
		
		/* Average rate over the distance travelled and the resulting cost. */
		double averageCost;

		if(totalDistance != 0)
		{
			// totalCharges sums rate times distance and totalDistance sums distance, so this is a
			// distance-weighted average rate. Segments of 10 km at rate 0.2 and 30 km at rate 0.3
			// give 11 / 40 = 0.275. tripCost is then 40 * 0.275 = 11, the same as totalCharges. The
			// guard keeps an empty trip at 0 instead of NaN.
			averageCost = totalCharges / totalDistance;
		}
		else
		{
			averageCost = 0;
		}

		double tripCost = totalDistance * averageCost;
		
		/* Add the trip toll and camera charges for the operator of the trip. */
		if(totalDistance != 0)
		{
			// The trip toll and camera charge use the operator of the whole trip's entry and exit
			// labels, not of any one segment. They are skipped when nothing was charged, so
			// same-interchange trips and exclusion routes add no trip charges.
			operator = resolveOperator(enterLabel, exitLabel);
			tripToll = loadTripToll(vehicleType, operator);
			camera = loadCameraCharge(vehicleType, operator);
		}
		
		double total = tripCost + tripToll + camera;		
		TollBreakdown result = new TollBreakdown();
		result.setDistance(totalDistance);
		result.setCostPerKm(averageCost);
		result.setTollCharges(tripCost);
		result.setTripTollCharge(tripToll);		
		result.setCameraCharge(camera);
		result.setTotal(total);
		result.setLabel(resultString.toString());
		
		return result;
	}
	
	/**
	 * Creates a charge record by loading the rate for the segment
	 * starting at the given interchange.
	 * @param thisInterChange Interchange this charge applies to.
	 * @param vehicleType Type of vehicle.
	 * @param distance Distance between this interchange and the next one.
	 * @param rateType Type of rate (off peak or peak).
	 * @param direction Direction of travel: westbound or eastbound.
	 * @param operator Which operator rates to load.
	 * @return Record with charge, distance and a breakdown for the portion of the trip.
	 */
	private static ChargeRecord buildSegment(Intersection thisInterChange, final int vehicleType, double distance, 
			String rateType, String direction, final String operator)
	{
		String intersectLabel;
		String vehicleKey;
		
		ChargeRecord chargeRecord = new ChargeRecord();
		
		/* Key for the vehicle type. */
		vehicleKey = getVehicleKey(vehicleType);
		
		/* Load the rate and build the charge. */
		double rate = loadRate(thisInterChange, vehicleKey, rateType, direction, operator);

		// getNote must not return null. Only interchanges with a note add a line to the breakdown
		// text; the others add an empty label.
		intersectLabel = thisInterChange.getNote();				

		/* If there is a note for this intersection add that to the string. */
		if(!intersectLabel.equals(""))
		{
			intersectLabel = thisInterChange.getName() + " -- " + thisInterChange.getNote();
			intersectLabel += "\n";
		}
		
		chargeRecord.setLabel(intersectLabel);
		chargeRecord.setDistance(distance);
		// The rate is scaled by the segment distance: 12.5 at rate 0.3 records 3.75.
		chargeRecord.setCharge(rate * distance);
		
		return chargeRecord;
	}
	
	private static String loadRateType(int timeIndex)
	{
		String rateType = "";
		
		try
		{
			// timeIndex is a position in the travel_times array; an out-of-range index or missing
			// key leaves the result empty.
			JSONArray timeButtons = MainActivity.timeData.getJSONArray("travel_times");
			JSONObject timeButton = timeButtons.getJSONObject(timeIndex);
			rateType = timeButton.getString("rate_type");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		return rateType;
	}
	
	/**
	 * Converts the toll route to string suitable for writing
	 * to the preferences.
	 * @param route Toll route to convert.
	 * @return String representation of the Toll Route.
	 */
	static String serialize(TollRoute route)
	{
		// Produces "timestamp,fromId,toId,timeIndex", for example "1000,12,40,2". Fields are split
		// on commas and saveRoute joins routes with "|"; neither character occurs in the numbers.
		String label = "";
		
		label += route.getTimestamp() + ",";
		label += route.getFromId() + ",";
		label += route.getToId() + ",";
		label += String.valueOf(route.getTimeIndex());
		
		return label;
	}

	/**
	 * Based on the origin and destination labels, determines the operator
	 * for that portion of the trajectory (i.e. MTO vs 407).
	 * @param fromLabel Origin label.
	 * @param toLabel End label.
	 * @return MTO or 407.
	 */
	private static String resolveOperator(String fromLabel, String toLabel)
	{
		/* Assume it is all MTO. */
		String operator = "MTO";
		
		// && binds tighter than ||. The result is 407 for 407 to 407, 407 to MTO and MTO to 407,
		// and MTO for every other pair, including unknown labels.
		if(fromLabel.equals("407") && (toLabel.equals("407") || toLabel.equals("MTO")) 
				|| fromLabel.equals("MTO") && toLabel.equals("407"))
		{
			operator = "407";
		}
		
		return operator;
	}

	/**
	 * Determine if the trip is an exclusion route.
	 * @param interchange1 From interchange.
	 * @param interchange2 To interchange.
	 * @return True if this is a valid route; false otherwise.
	 * @throws JSONException 
	 */
	private static boolean isAllowedRoute(final int interchange1, final int interchange2) throws JSONException
	{
		// A missing "invalid_routes" array throws JSONException, which calculateTrip passes to its
		// caller.
		JSONArray inaccessible = MainActivity.mapData.getJSONArray("invalid_routes");
		boolean allowed = true;
		
		for(int i = 0; i < inaccessible.length(); i++)
		{
			try
			{
				// Matching is on ids and is directional, so a listed enter/exit pair blocks only
				// that direction. Entries that fail to parse are skipped.
				int enter = inaccessible.getJSONObject(i).getInt("enter");
				int exit = inaccessible.getJSONObject(i).getInt("exit");
				
				if(interchange1 == enter && interchange2 == exit)
				{
					allowed = false;
					break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return allowed;
	}
	
	private static double loadCameraCharge(int vehicleType, String operator)
	{
		/* 
		 * Build the key for the vehicle type.  This will be one of
		 * "light", "heavy" or "multi" in the global rate array. 
		 */
		String vehicleKey = getVehicleKey(vehicleType);
		
		try
		{
			/*
			 * Build the array for the vehicle type.  Then load the
			 * amount based in the rate index.
			 */
			double[] amounts;
			JSONObject vehicleTypeObj = MainActivity.rateData.getJSONObject(vehicleKey);
			JSONObject operatorObj = vehicleTypeObj.getJSONObject(operator);
			JSONArray amountArray = operatorObj.getJSONArray("camera_charge");
			amounts = TollRates.toDoubleArray(amountArray);

			return amounts[rateIndex];
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Vehicle key is used to access rate map.
	 * @param vehicleType Determines type of vehicle selected by user.
	 * @return Key for the map.
	 */
	private static String getVehicleKey(final int vehicleType)
	{
		String vehicleKey = "light";
		
		/* Determine the type of vehicle selected by the user. */
		switch(vehicleType)
		{
		// Only 2 and 3 map to heavy and multi. Every other value, including the stored default of
		// 1, reads light rates.
		case 2:
			vehicleKey = "heavy";
			break;
			
		case 3:
			vehicleKey = "multi";
			break;
		}
		
		return vehicleKey;
	}
	
	/**
	 * Saves the route based on the starting and ending interchange
	 * 
	 * The route consists of:
	 * 		Timestamp of the save
	 * 		From interchange identifier
	 * 		To interchange identifier
	 * 		Time button index
	 * 
	 * @param context Application context
	 * @param fromId Starting interchange id.
	 * @param toId Ending interchange id.
	 * @param timeIndex The time button used.
	 * @return True if the route was saved; false otherwise.
	 */
	public static boolean saveRoute(Context context,  final int fromId, final int toId, final int timeIndex)
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("407TollCalculatorPersistent", Context.MODE_PRIVATE);
			/* Timestamp will form part of the route key. */
			long timestamp = System.currentTimeMillis();
			// The timestamp tells apart routes that otherwise have the same ids and time index.
			String routeString = TollRoute.serialize(new TollRoute(timestamp, fromId, toId, timeIndex));
			String savedRoutes = prefs.getString("SavedRoutes", "");
			
			if(!savedRoutes.equals(""))
			{
				// Routes are appended in save order. An empty stored string means none are saved
				// yet, so no leading separator is written.
				savedRoutes += "|" + routeString;
			}
			else
			{
				savedRoutes = routeString;
			}
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("SavedRoutes", savedRoutes);
			// apply() updates the in-memory preferences at once and writes to disk in the
			// background, so a true result means the change was queued.
			editor.apply();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Gets the value of toInterchange.
	 * @return The toInterchange.
	 */
	Intersection getToInterchange()
	{
		return toInterchange;
	}

	/**
	 * @return the id
	 */
	int getToId()
	{
		return toId;
	}

	/**
	 * Gets the value of timestamp.
	 * @return The timestamp.
	 */
	public long getTimestamp()
	{
		return timestamp;
	}

	/**
	 * @return the timeIndex
	 */
	int getTimeIndex()
	{
		return timeIndex;
	}

	/**
	 * Gets the value of fromInterchange.
	 * @return The fromInterchange.
	 */
	Intersection getFromInterchange()
	{
		return fromInterchange;
	}

	int getFromId()
	{
		return fromId;
	}
}
