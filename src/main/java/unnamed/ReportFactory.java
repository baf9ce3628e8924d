/*
 * Picks a serializer for a numeric report type, has it generate from the entity store over the
 * date range, and returns it after logging elapsed milliseconds.
 */
package unnamed;

import java.util.Date;

public class ReportFactory
{
	public static Report buildReport(int reportType, ReportSerializerContext reportContext, EntityStore entityStore, Date startDate, Date endDate)
	{
		TbirdLogger.logInfo("ReportFactory", TbirdLogger.format("--> buildReport(type: %d)", reportType));

		long startTimestamp = System.currentTimeMillis();

		Report report = null;

		// Only 0 and 1 map to serializers; any other code logs an error and leaves report null.
		switch (reportType)
		{
		case 0:
			report = new CheckInReportSerializer(reportContext);
			break;
		case 1:
			report = new UsageReportSerializer(reportContext);
			break;
		default:
			TbirdLogger.logError("ReportFactory", "We shouldn't be here! reportType: " + reportType);
		}

		// A failed generate also discards the serializer, so callers get null.
		if (report != null && !report.generate(entityStore, startDate, endDate))
			report = null;

		if (report != null)
			TbirdLogger.logInfo("ReportFactory", TbirdLogger.format("<-- buildReport(type: %d, Report built in %d ms)", reportType, System.currentTimeMillis() - startTimestamp));
		else
			TbirdLogger.logInfo("ReportFactory", TbirdLogger.format("<-- buildReport(type: %d, No report built in %d ms)", reportType, System.currentTimeMillis() - startTimestamp));

		return report;
	}
}
